package com.calsalia.ecloud.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.GroupElement;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IUserStatusCallback;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.ContactScreen;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Contacts of ContactActivity: favourite contacts, frequent groups and fixed groups. Favourite
 * edits are sent to the server as roaming
 * data, as IMOrganizationController does.
 */
public class IMContactController {
	private final ContactScreen screen;
	private final Context context;
	private final OrganizationDAO dao;
	private int userid;
	private ArrayList<GroupElement> elementList;
	private ICommunicationService iCommunicationService;

	private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {
		public void onUserStatusChange(Map userStatusMap) throws RemoteException {
			screen.notifyUserStatus(userStatusMap);
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public IMContactController(Context context, ContactScreen screen) {
		this.context = context;
		this.screen = screen;
		this.dao = OrganizationDAO.getInstance();
	}

	public void initialize(int userid) {
		this.userid = userid;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterUserStatus(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}

	/**
	 * Refills elementList in place: the favourite contacts, sorted by state, then the frequent
	 * groups, then the fixed groups.
	 */
	public void initContactListView(ArrayList<GroupElement> elementList) {
		this.elementList = elementList;
		elementList.clear();
		ArrayList<GroupElement> favorites = new ArrayList<GroupElement>();
		dao.getFavoriteContact(userid, favorites);
		sortContact(favorites);
		elementList.addAll(favorites);
		dao.loadFreqGroup(userid, elementList);
		dao.loadFixGroup(userid, elementList);

		// The status thread pulls the state of the favourite contacts.
		if (favorites.size() > 0 && ECloudApp.i().GetStatusThread() != null) {
			int[] ids = new int[favorites.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = Integer.parseInt(favorites.get(i).getId());
			}
			ECloudApp.i().GetStatusThread().SetPullStatus(3, ids);
		}
		screen.notifyDataSetChanged();
	}

	/**
	 * Adds the contacts that ContactSelectActivity returns, a JSON array of {"userid","username"};
	 * the DAO's change notice makes ContactActivity reload the list.
	 */
	public void addContact(String data) {
		try {
			JSONArray array = new JSONArray(data);
			int[] ids = new int[array.length()];
			for (int i = 0; i < array.length(); i++) {
				ids[i] = array.getJSONObject(i).getInt("userid");
				dao.add2Favorite(userid, ids[i]);
			}
			roamDataEdit(1, ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a favourite contact here and on the server.
	 */
	public void deleteContact(GroupElement element) {
		int contactid = Integer.parseInt(element.getId());
		dao.removeFavorite(userid, contactid);
		roamDataEdit(2, new int[] { contactid });
	}

	public void deleteGroup(GroupElement element) {
		if (element.getType() == 5) {
			dao.deleteGGroup(element.getId());
		} else {
			dao.deleteFixedGroup(userid, (int) (System.currentTimeMillis() / 1000), element.getGroupid());
		}
	}

	/** opcode 1 adds favourites, 2 removes them */
	private void roamDataEdit(int opcode, int[] ids) {
		if (iCommunicationService == null || ids.length == 0) {
			return;
		}
		try {
			iCommunicationService.RoamDataEdit(1, opcode, ids);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the chat: mode 0 with the contact id, mode 1 with a frequent group and mode 2 with a
	 * fixed group, given by its group id or its row id.
	 */
	public void sendMessage(String id, int mode) {
		String chatid = id;
		String subject = "";
		if (mode == 0) {
			subject = dao.getEmployeeName(Integer.parseInt(id));
		} else {
			for (GroupElement element : elementList) {
				if ((element.getType() == 5 || element.getType() == 2)
						&& (id.equals(element.getGroupid()) || id.equals(element.getId()))) {
					chatid = element.getGroupid();
					subject = element.getTitle();
					break;
				}
			}
		}
		Activity a = (Activity) screen.getUiScreen();
		Intent intent = new Intent(a, ChatActivity.class);
		intent.putExtra("subject", subject);
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", mode);
		a.startActivity(intent);
	}

	/**
	 * Puts online contacts first, then those away (online type 2), then offline ones; groups stay
	 * after them in their order.
	 */
	public static void sortContact(ArrayList<GroupElement> elementList) {
		ArrayList<GroupElement> onLineList = new ArrayList<GroupElement>();
		ArrayList<GroupElement> leaveList = new ArrayList<GroupElement>();
		ArrayList<GroupElement> offLineList = new ArrayList<GroupElement>();
		for (GroupElement e : elementList) {
			if (e.getType() == 3) {
				int id = Integer.parseInt(e.getId());
				if (ECloudApp.i().getUserLogintype(id) == 0) {
					offLineList.add(e);
				} else if (ECloudApp.i().getUserOnLineType(id) == 2) {
					leaveList.add(e);
				} else {
					onLineList.add(e);
				}
			}
		}
		elementList.removeAll(onLineList);
		elementList.removeAll(leaveList);
		elementList.removeAll(offLineList);
		elementList.addAll(0, offLineList);
		elementList.addAll(0, leaveList);
		elementList.addAll(0, onLineList);
	}
}
