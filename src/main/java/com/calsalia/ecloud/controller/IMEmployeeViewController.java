/*
 * Shows one employee's details and acts on them: calls, messages, mail, chat, favourites and the
 * address book. initialize stores the two ids and binds CommunicationService. On connect, the
 * callback is registered and fresh details are requested. Each reply posts to reloadHandler, which
 * reruns initData, so the screen is refilled from the DAO every time. The medals request is sent
 * at most once per controller, and its answer goes through setUserMedal. destroy must follow
 * initialize, because it unbinds the connection that initialize bound.
 */
package com.calsalia.ecloud.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calsalia.ecloud.AlbumViewActivity;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.UserMedalRequest;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.UserMedalModelResponse;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IContactViewCallback;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.EmployeeScreen;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one employee for ContactViewActivity. The stored details are shown at once; the
 * service is asked for fresh ones, and IContactViewCallback reports when they are stored.
 */
public class IMEmployeeViewController {
	private final EmployeeScreen screen;
	private final Activity activity;
	private final OrganizationDAO dao;
	private int userid;
	private int contactid;
	private Employee employee;
	private Bitmap albumBitmap;
	private ICommunicationService iCommunicationService;
	private boolean medalsAsked;

	/**
	 * A Handler built with no looper argument uses the looper of the thread that creates the
	 * controller. It moves the binder-thread callback onto that thread before initData touches the
	 * screen.
	 */
	private final Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initData();
		}
	};

	private IContactViewCallback.Stub mCallback = new IContactViewCallback.Stub() {
		@Override
		public void onGetContactInfo(int result) throws RemoteException {
			// The result becomes the message's what, but handleMessage ignores it, so every reply
			// reloads the details, whatever its result.
			reloadHandler.sendEmptyMessage(result);
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterContactView(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// The callback is registered before the request, so a quick reply still reaches
				// it.
				iCommunicationService.registerContactView(mCallback);
				iCommunicationService.getContactInfo(contactid, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public IMEmployeeViewController(EmployeeScreen screen) {
		this.screen = screen;
		// getUiScreen must return an Activity, or the cast throws a ClassCastException.
		this.activity = (Activity) screen.getUiScreen();
		this.dao = OrganizationDAO.getInstance();
	}

	public void initialize(int userid, int contactid) {
		this.userid = userid;
		this.contactid = contactid;
		Intent i = new Intent(activity, CommunicationService.class);
		activity.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterContactView(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.unbindService(mServiceConnection);
	}

	/**
	 * Shows the stored details and, the first time, asks for the employee's medals.
	 */
	public void initData() {
		// initData dereferences the employee at once, so the DAO must hold a row for contactid.
		employee = dao.getEmployee(contactid);
		// Language 0 shows the name, others the English name or else the user code.
		if (ECloudApp.i().GetCurrnetLang() == 0) {
			screen.setUserName(employee.getUsername());
		} else if (!TextUtils.isEmpty(employee.getUsernameEn())) {
			screen.setUserName(employee.getUsernameEn());
		} else {
			screen.setUserName(employee.getUsercode());
		}
		screen.setSex(employee.getSex() == 0 ? R.drawable.lady : R.drawable.man);
		screen.setDept(employee.getDeptname());
		screen.setPosition(employee.getPosition());
		screen.setPhone(employee.getPhone());
		screen.setEmail(employee.getEmail());
		screen.setUserCode(employee.getUsercode());
		screen.setTel(employee.getTel());
		screen.setFax(employee.getFax());
		screen.SetAddress(employee.getAddress());
		screen.setSign(employee.getSign());
		screen.setFavorite(dao.isFavorite(userid, contactid));
		screen.hiddenUserInfo(employee.getHideType());
		// When the employee is the user, the screen hides its buttons for acting on a contact.
		if (contactid == userid) {
			screen.hiddenButton();
		}
		setAlbum();
		// medalsAsked stops the repeat runs of initData from sending the medal request again. The
		// request needs a user code, and it needs an activity that is a BaseActivity to run it.
		if (!medalsAsked && !TextUtils.isEmpty(employee.getUsercode()) && activity instanceof BaseActivity) {
			medalsAsked = true;
			((BaseActivity) activity).execute(UserMedalRequest.newInstance(new String[] { employee.getUsercode() },
					new Response.Listener<ArrayList<UserMedalModelResponse.UserMedalModel>>() {
						@Override
						public void onResponse(ArrayList<UserMedalModelResponse.UserMedalModel> response) {
							setUserMedal(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(ECloudApp.LOG_TAG, "user medals: " + error);
						}
					}));
		}
	}

	/**
	 * Shows the medals that the list holds for this employee.
	 */
	public void setUserMedal(ArrayList<UserMedalModelResponse.UserMedalModel> medals) {
		if (medals == null || employee == null) {
			return;
		}
		for (UserMedalModelResponse.UserMedalModel model : medals) {
			List<UserMedalModelResponse.MedalModel> beans = model.getMedalBeans();
			// Only the first entry whose user code matches and that has medals is shown; later
			// entries are ignored.
			if (TextUtils.equals(employee.getUsercode(), model.getUsercode()) && beans != null && beans.size() > 0) {
				String[] types = new String[beans.size()];
				for (int i = 0; i < types.length; i++) {
					types[i] = beans.get(i).getMedalType();
				}
				screen.refreshUserMedals(types, model.getUsercode());
				return;
			}
		}
	}

	/**
	 * The stored album, or the status icon when there is none.
	 */
	public void setAlbum() {
		// albumBitmap is kept so that viewAlbum opens the viewer only when a stored album exists.
		albumBitmap = FileHelper.readUserAlbum(contactid, 160, 120, 1);
		if (albumBitmap != null) {
			screen.setAlbum(ImageUtil.toRoundCorner(albumBitmap, 5));
		} else {
			// Before initData sets the employee, sex 1 is passed in its place.
			screen.setAlbumRes(ImageUtil.getUserStatusRes(contactid, employee == null ? 1 : employee.getSex()));
		}
	}

	public void viewAlbum() {
		if (albumBitmap != null) {
			Intent intent = new Intent(activity, AlbumViewActivity.class);
			intent.putExtra("contactid", employee.getUserid());
			intent.putExtra("contactname", employee.getUsername());
			intent.putExtra("albumname", employee.getLocalalbum());
			intent.putExtra("album", employee.getAlbum());
			activity.startActivity(intent);
		}
	}

	/**
	 * Adds or removes the employee as a favourite contact, here and on the server.
	 */
	public void changeFavorite(boolean isFavorite) {
		// isFavorite is the current state. true removes the favourite and sends opcode 2, and
		// false adds it and sends opcode 1. The local change and the screen flip happen even if
		// the service is unbound or the call fails.
		int[] list = { contactid };
		if (isFavorite) {
			dao.removeFavorite(userid, contactid);
		} else {
			dao.add2Favorite(userid, contactid);
		}
		try {
			if (iCommunicationService != null) {
				iCommunicationService.RoamDataEdit(1, isFavorite ? 2 : 1, list);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		screen.changeFavorite(!isFavorite);
	}

	/**
	 * "landline" offers a call to the office number, "phone" a call or a message to the mobile and
	 * "Email" a mail to the address.
	 */
	public void showDialog(final String type) {
		final String target;
		final String[] items;
		if ("landline".equals(type)) {
			target = employee.getTel();
			// The item order decides the action: index 0 is always dial, and for "phone" index 1
			// sends a text message.
			items = new String[] { activity.getString(R.string.contact_dial) };
		} else if ("phone".equals(type)) {
			target = employee.getPhone();
			items = new String[] { activity.getString(R.string.contact_dial), activity.getString(R.string.contact_send_sms) };
		} else {
			target = employee.getEmail();
			items = new String[] { activity.getString(R.string.contact_send_email) };
		}
		new AlertDialog.Builder(activity).setTitle(target)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// For "Email" the clicked index is ignored; for the other types, index 0
						// calls and any other index opens a text message.
						if ("Email".equals(type)) {
							intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + target));
						} else if (which == 0) {
							// ACTION_CALL dials at once, and Android requires the CALL_PHONE
							// permission for it.
							intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + target));
						} else {
							intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + target));
						}
						activity.startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void sendMessage() {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("subject", employee.getUsername());
		intent.putExtra("chatid", String.valueOf(contactid));
		// Chat type 0 is a chat with one person, with the contact id as the chat id, as in
		// IMContactController.sendMessage.
		intent.putExtra("chattype", 0);
		activity.startActivity(intent);
	}

	/**
	 * Opens the system contact editor filled with the employee's name, numbers and mail.
	 */
	public void addToBook(Context context) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, employee.getUsername());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, employee.getPhone());
		// The office number goes into the secondary phone field and the mobile into the main one.
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, employee.getTel());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, employee.getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, employee.getPosition());
		context.startActivity(intent);
	}
}
