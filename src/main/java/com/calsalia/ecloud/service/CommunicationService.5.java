package com.calsalia.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.ecloud.AdAlertActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0047;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0051;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0057;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0069;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0073;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0081;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0083;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0089;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0097;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0102;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0109;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0177;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0193;
import com.calsalia.ecloud.model.AdPictureModel;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.DeptTree;
import com.calsalia.ecloud.service.aidl.IChatMessageCallback;
import com.calsalia.ecloud.store.BroadcastDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	private static final String NotificationManager = null;
	
	private ECloudApp app;
	
	/**
	 * 通知管理器
	 */
	private NotificationManager mNotiManager;

	/**
	 * 登录用户ID
	 */
	public int userid;
	
	/**
	 * 企业ID
	 */
	private int companyid;

	private int lcldtimestamp;
	private int lcldutimestamp;
	private int lclutimestamp;

	/**
	 * AIDL对象，供外部调用
	 */
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();

	/**
	 * 上次提醒的时间，用于限制提示音和震动的频率
	 */
	private long notificationTime = 0;

	/**
	 * 是否在后台运行。
	 */
	private boolean isBackground = false;
	
	public SharedPreferences mPrefs;
	public LinkedHashMap<Long, Out0069> out0069Queue;
	
	private OrganizationDAO orgDao;
	private Bitmap largeIcon;
	
	public ECloudMessenger messenger;
	

	public void sendReceipt(int receiveid, long msgid, int readtime, int msgtype) {
		Out0073 out0073 = new Out0073(userid, receiveid, msgid, readtime, msgtype);
		// When there is no messenger, the receipt is dropped without any log entry.
		if (messenger != null) {
			messenger.send(out0073);
		}
	}

	public void createChatGroup(String groupid, String groupname,
			int[] membersid) throws RemoteException {
		// Estimates the current server time in milliseconds: the last server time in seconds times
		// 1000, plus the elapsed-realtime milliseconds since it was recorded. For example, server
		// time 1000 s recorded 3500 ms ago gives 1003500 ms, sent as 1003 s. Because elapsed
		// realtime is monotonic, changes to the device clock do not affect the result.
		long _chattime = ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		
		Out0047 out0047 = new Out0047(userid, groupid, groupname,
				(int) (_chattime / 1000), membersid);
		messenger.send(out0047);
	}

	public void updateChatGroup(String groupid, String groupname) {
		long _chattime = ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		
		Out0051 out0051 = new Out0051(userid, groupid, groupname,
				(int) (_chattime / 1000));
		messenger.send(out0051);
	}

	public void editChatGroupMember(String groupid, int type, int[] memberid)
			throws RemoteException {
		long _chattime = ECloudApp.i().getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		
		Out0057 out0057 = new Out0057(userid, groupid, type,
				(int) (_chattime / 1000), memberid);
		messenger.send(out0057);
	}

	public void quitGroup(String groupid) {
		Out0089 out0089 = new Out0089(userid, groupid);
		messenger.send(out0089);
	}

	public void publishSchedule(int creatorid, String scheduleid,
			String schedulename, String content, String groupid,
			int starttime, int endtime, int type, int operType, int[] memberid) {
		Out0102 out0102 = new Out0102(creatorid, scheduleid, schedulename,
				content, groupid, starttime, endtime, type, operType, memberid
		);
		messenger.send(out0102);
	}

	public void deleteSchedule(int creatorid, String scheduleid, String groupid) {
		Out0109 out0109 = new Out0109(creatorid, scheduleid, groupid);
		messenger.send(out0109);
	}

	public void sendPlatformMsg(String xml, int transactionid) {
		Out0097 out0100 = new Out0097(1, app.getLoginInfo().getUsercode(), transactionid, xml,
				"upMessage");
		messenger.send(out0100);
	}

	public void sendBroadcastMessage(int userid, int sendtime, int contenttype,
			int msgtype, long scrmsgid, String content ) {
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO
				.getBroadcastSendQueueList(scrmsgid, userid);
		// Each queued entry is a JSON object holding "msgid" and the receiver array "arr", and
		// each entry is sent as its own Out0069. A malformed entry is printed and skipped, and the
		// remaining entries are still sent.
		for (String reciver : sendQueue) {
			JSONObject obj;
			try {
				obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				Out0069 out0069 = new Out0069(userid, reciversJson,
						reciversJson.length(), message_id,
						sendtime, contenttype, msgtype, scrmsgid, content );
				// The packet is recorded under its msgid before it is sent, so it is already in
				// the queue when any reply to that msgid arrives.
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void sendBroadcastFileMessage(int userid, int sendtime, int contenttype,
			int msgtype, long scrmsgid, String content, String filename,
			String url, int filesize ) {
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO
				.getBroadcastSendQueueList(scrmsgid, userid);
		for (String reciver : sendQueue) {
			JSONObject obj;
			try {
				obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				Out0069 out0069 = new Out0069(userid, reciversJson,
						reciversJson.length(), message_id,
						sendtime, contenttype, msgtype, scrmsgid, content );
				// Same as sendBroadcastMessage, except that size, name and url of the file are
				// attached to every packet.
				out0069.setFileValue( filesize, filename, url );
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 消息中含有广告标识时保存广告内容并显示广告，返回显示结果
	 */
	private boolean checkIsAd(ChatMessage msg) {
		boolean result = false;
		int msgType = msg.getMessageType();
		// Only message types 0 and 7 are checked for the ad marker; every other type returns
		// false.
		if (msgType == 0 || msgType == 7) {
			String msgText = msg.getMessage();
			if (!TextUtils.isEmpty(msgText) && msgText.contains(AdPictureModel.agreenKey)) {
				// commit() writes synchronously, so the ad text is already stored when showAd()
				// runs.
				mPrefs.edit().putString("ad_content", msgText).commit();
				result = AdAlertActivity.showAd();
			}
		}
		return result;
	}

	/** 更新人员或部门的隐藏设置
	 */
	private void updateSpecialOrg(int idType, int specialId, int hidetype){
		OrganizationDAO dao = OrganizationDAO.getInstance();
		// idType 0 updates a user and idType 1 updates a department; any other idType is ignored.
		if (idType == 0) {
			dao.updateDeptUserHideType(specialId, hidetype);
			int[] depts = orgDao.getUserDeptNoHide(specialId);
			// hidetype 0 removes the user from the special list. A nonzero value only updates
			// users already in the list and never adds new ones.
			if (hidetype == 0) {
				if (app.getSpecialUserList().containsKey(specialId)) {
					app.getSpecialUserList().remove(Integer.valueOf(specialId));
				}
			} else {
				if (app.getSpecialUserList().containsKey(specialId)) {
					app.getSpecialUserList().put(specialId, hidetype);
				}
			}
			//如果该人员隐藏了在同事列表中所有部门中都去掉该联系人的在线信息
			if (app.isAllHidden(hidetype) || app
					.isStatusHidden(hidetype)) {
				for (int deptid : depts) {
					if (app.getDeptTreeMap().containsKey(deptid)) {
						((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().remove(specialId);
					}
				}
			} else {
				int status = app.getUserOnLineType(specialId);
				for (int deptid : depts) {
					if (status == 1 || status == 2) {
						if (app.getDeptTreeMap().containsKey(deptid)) {
							((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().add(specialId);
						}
					}
				}
			}
		} else if (idType == 1) {
			dao.updateDeptIsShow(specialId, hidetype);
		}
	}
	
	public void onReceiveOfflineFinish() {
		if (lcldtimestamp == 0) {

		} 
	}

	public void showOANotification(PendingIntent contextIntent, String notificationName, String contentTitle, String contentText) {
		// Each OA notification gets a new id (1, 2, 3, ...), so OA notifications stack instead of
		// replacing each other.
		i++;
		boolean bNotifi = false;
		// Sound and vibration are rate-limited to once every 2 seconds. notificationTime only
		// moves when one of them is actually applied, so a silent notification does not restart
		// the window.
		if (System.currentTimeMillis() - notificationTime > 2000) {
			 bNotifi = true;
		}

		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = volMgr.getRingerMode();
		if (largeIcon == null) {
			largeIcon = BitmapFactory.decodeResource(
					getResources(), R.drawable.notify_newmessage);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext())
				.setContentIntent(contextIntent)
				.setTicker(notificationName)
				.setSmallIcon(R.drawable.notify_newmessage)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setLargeIcon(largeIcon)
				.setWhen(System.currentTimeMillis());
		int flag = Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		// In silent mode neither sound nor vibration is added. In vibrate mode only vibration is
		// possible, because sound also needs RINGER_MODE_NORMAL.
		if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
			if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
				flag |= Notification.DEFAULT_SOUND;
				notificationTime = System.currentTimeMillis();
			}

			if (playbyshake && bNotifi) {
				// Vibration pattern in milliseconds: start at once, vibrate 100, pause 200,
				// vibrate 100.
				builder.setVibrate(new long[] { 0, 100, 200, 100 });
				notificationTime = System.currentTimeMillis();
			}
		}
		flag |= Notification.FLAG_AUTO_CANCEL;
		builder.setDefaults(flag);
		mNotiManager.cancel(i);
		mPrefs.getBoolean("showIcon", true);
		System.out.println("1i===================>" + i);
		builder.setAutoCancel(true);
		builder.setOngoing(true);
		mNotiManager.notify(i, builder.build());
	}
	
	
	private int i = 0;
	public void showNotification(PendingIntent contextIntent, String notificationName, String contentTitle, String contentText) {
		boolean bNotifi = false;
		if (System.currentTimeMillis() - notificationTime > 2000) {
			 bNotifi = true;
		}

		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = volMgr.getRingerMode();
		if (isBackground()) {
			if (largeIcon == null) {
				largeIcon = BitmapFactory.decodeResource(
						getResources(), R.drawable.notify_newmessage);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getApplicationContext())
					.setContentIntent(contextIntent)
					.setTicker(notificationName)
					.setSmallIcon(R.drawable.notify_newmessage)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setAutoCancel(true)
					.setLargeIcon(largeIcon)
					.setWhen(System.currentTimeMillis());
			int flag = Notification.DEFAULT_LIGHTS;
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
					flag |= Notification.DEFAULT_SOUND;
					notificationTime = System.currentTimeMillis();
				}

				if (playbyshake && bNotifi) {
					builder.setVibrate(new long[] { 0, 100, 200, 100 });
					notificationTime = System.currentTimeMillis();
				}
			}
			builder.setDefaults(flag);
			mPrefs.getBoolean("showIcon", true);
			// The fixed id R.string.app_name means each new message notification replaces the
			// previous one.
			mNotiManager.notify(R.string.app_name, builder.build());
		} else {
			// In the foreground, the notification has no title or content. It only carries lights,
			// sound and vibration, and only when sound or shake is enabled.
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				if (playbytang || playbyshake) {
					Notification notification = new Notification();
					int flag = Notification.DEFAULT_LIGHTS;
					flag |= Notification.FLAG_AUTO_CANCEL;
					if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
						flag |= Notification.DEFAULT_SOUND;
						notificationTime = System.currentTimeMillis();
					}

					if (playbyshake && bNotifi) {
						notification.vibrate = new long[] { 0, 100, 200, 100 };
						notificationTime = System.currentTimeMillis();
					}
					notification.defaults = flag;
					try {
						// When the manager is still null, this call only looks it up and posts
						// nothing; later calls use the cached manager.
						if (mNotiManager == null) {
							mNotiManager = (NotificationManager) 
                                    getSystemService(Context.NOTIFICATION_SERVICE);
						} else {
							System.out.println("haha");
							if (Build.VERSION.SDK_INT >= 23) {
								notification.icon = R.drawable.icon;
							}
							mNotiManager.notify(R.string.app_name, notification);
							System.out.println("haha");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * forceShow posts the full notification even in the foreground. When it is false, the call
	 * goes to the overload that checks isBackground().
	 */
	public void showNotification(PendingIntent contextIntent, String notificationName, String contentTitle, String contentText, boolean forceShow) {
		boolean bNotifi = false;
		if (System.currentTimeMillis() - notificationTime > 2000) {
			 bNotifi = true;
		}

		boolean playbytang = mPrefs.getBoolean("playbytang", true);
		boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
		AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = volMgr.getRingerMode();
		if (forceShow) {
			if (largeIcon == null) {
				largeIcon = BitmapFactory.decodeResource(
						getResources(), R.drawable.notify_newmessage);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getApplicationContext())
					.setContentIntent(contextIntent)
					.setTicker(notificationName)
					.setSmallIcon(R.drawable.notify_newmessage)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setLargeIcon(largeIcon)
					.setWhen(System.currentTimeMillis());
			int flag = Notification.DEFAULT_LIGHTS;
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
					flag |= Notification.DEFAULT_SOUND;
					notificationTime = System.currentTimeMillis();
				}

				if (playbyshake && bNotifi) {
					builder.setVibrate(new long[] { 0, 100, 200, 100 });
					notificationTime = System.currentTimeMillis();
				}
			}
			builder.setDefaults(flag);
				mNotiManager.notify(R.string.app_name, builder.build());
		} else {
			showNotification( contextIntent, notificationName, contentTitle, contentText );
		}
	}

	
	public void callChatMessageCallback(int calltype, String chatid, int senderid, int recverid, long msgid, int type,
			String groupname, int result, int localmsgid) {
		try {
			// beginBroadcast must be matched by finishBroadcast, which is why it sits in finally.
			// Otherwise the next beginBroadcast on this list would throw.
			final int n = chatMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				// calltype selects the callback: 1 new message, 2 sent, 3 received, 4 send
				// failure, 5 group update, 6 group quit, 7 read notice. Any other value notifies
				// nobody.
				if (calltype == 1) {
					chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();
				} else if (calltype == 2) {
					Log.i("CommunicationService","chatMessageCallback onMessageSent()开始");
					chatMessageCallback.getBroadcastItem(i).onMessageSent(
							result, localmsgid);
					Log.i("CommunicationService","chatMessageCallback onMessageSent()结束");
				} else if (calltype == 3) {
					chatMessageCallback.getBroadcastItem(i).onMessageReceive(
							localmsgid, chatid);
				} else if (calltype == 4) {
					chatMessageCallback.getBroadcastItem(i).onSendFail();
					DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback "
							+ "发送失败");
				} else if (calltype == 5) {
					chatMessageCallback.getBroadcastItem(i).onGroupUpdate(
							chatid, groupname);
				} else if (calltype == 6) {
					chatMessageCallback.getBroadcastItem(i).onGroupQuit(type);
				} else if (calltype == 7) {
					chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid, recverid, msgid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			chatMessageCallback.finishBroadcast();
		}
	}

	public void checkTime() {
		if (messenger != null) {
			Out0083 out0083 = new Out0083();
			messenger.send(out0083);
		} else {
			// A missing messenger is only logged here; no time check is sent.
			DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
		}
	}
	
	public void refreshContacts() {
		if (OrganizationDAO.getInstance() != null) {
			OrganizationDAO.getInstance().emptyContacts(companyid);
			clearLocalContactTimeStamp();
			// Both the stored and the in-memory contact timestamps are reset to 0 before
			// checkContactUpdate() runs, so the check starts from zero after the local contacts
			// are emptied.
			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
			
			checkContactUpdate();
		}
	}

	private void clearLocalContactTimeStamp() {
		ECloudApp.i().getCompanyInfo().setdupdatetime(0);
		ECloudApp.i().getCompanyInfo().setduupdatetime(0);
		ECloudApp.i().getCompanyInfo().setuupdatetme(0);
		orgDao.saveCompanyInfo();
	}

	public void RoamDataEdit(int requestType, int editType, int[] idList) {
		if (messenger != null) {
			Out0177 out0177 = new Out0177(userid, companyid, requestType, editType, idList);
			messenger.send(out0177);
		}
	}

	/**
	 * 更新超级群列表
	 */
	public void updateSuperGroup() {
		if (messenger != null) {
			// The flag is set and the collections are cleared before the request goes out, so
			// replies fill empty lists instead of appending to old ones.
			app.isSuperRequsted = true;
			app.superGroupList.clear();
			app.superGroupSize.clear();
			app.superGroupReceivedSize.clear();
			Out0081 out0081 = new Out0081(ECloudApp.i().getLoginInfo().getUserid(), 0);
			messenger.send(out0081);
		}
	}

	/**
	 * 更新完成发送指令给服务器
	 */
	public void entireUpdateDone(int userid, int entireUpdateTimestamp) {
		Out0193 out0193 = new Out0193(userid, entireUpdateTimestamp);
		messenger.send(out0193);
	}
}
