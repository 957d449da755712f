/*
 * Drives a chat-info screen by loading one chat's member grid, pin state, hide state and
 * contact/favorite state from the local DAOs and pushing each result into ChatInfoScreen.
 * initialize must run first, because it stores the user and chat identity that every other method
 * reads and starts binding to CommunicationService. Once the service connects, a callback is
 * registered that reports quit-group and remove-member outcomes. quitGroup and removeMember start
 * a worker thread that makes the remote call and blocks until that callback delivers a result or a
 * timeout passes. The worker then posts the outcome to a handler, which dismisses the progress
 * dialog and updates the screen, while member lists and chat deletion run on AsyncTasks.
 */
package com.calsalia.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatContentRecordActivity;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IQuitGroupCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.ChatInfoScreen;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class IMChatInfoController
{
	private ChatInfoScreen screen;
	private ChatDAO chatDAO;
	private OrganizationDAO orgdao;
	/**
	 * 1 means the chat is hidden and 0 means it is not; loadMember reads it from the DAO and
	 * setHideStatus toggles it.
	 */
	private int hideStatus = 0;
	private String chatid;
	private int userid = 0;
	private String usercode = "";
	/**
	 * As branched here, 0 is a one-to-one chat whose chatid holds the peer's numeric user id, 1
	 * and 2 are group kinds (2 uses the fixed-group loader), and 100 suppresses the trailing add
	 * tile.
	 */
	private int chattype;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Both fields are replaced on every quitGroup or removeMember call, and the service callback
	 * reports results to whichever thread is current at that moment.
	 */
	private QuitChatGroupHandler chatGroupHandler;
	private QuitChatGroupThread chatGroupThread;
	
	public IMChatInfoController(Context context, ChatInfoScreen screen)
	{
		this.screen = screen;
		this.context = context;
		this.chatDAO = ChatDAO.getInstance();
		this.orgdao = OrganizationDAO.getInstance();
	}

	public void initialize(int userid, String usercode,String chatid, int chattype)
	{
		this.usercode = usercode;
		this.userid = userid;
		this.chatid = chatid;
		this.chattype = chattype;
		Intent i = new Intent(context, CommunicationService.class);
		// Binding is asynchronous, so iCommunicationService stays null until onServiceConnected
		// runs; QuitChatGroupThread waits briefly for it for that reason.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unregisters only if the service actually connected, and always unbinds. If the screen closes
	 * before connecting, only the unbind happens.
	 */
	public void onDestroy(){
		if(mServiceConnection!=null && iCommunicationService!=null)
		{
			try {
				iCommunicationService.unregisterQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(mServiceConnection!=null)
		{
			this.context.unbindService(mServiceConnection);
		}
	}
	
	public void loadMember()
	{
		this.hideStatus = chatDAO.getHideStatus(chatid);
		screen.setHideStatusView(hideStatus,false);
		if(chattype == 2){
			LoadFGroupMember loadMenber = new LoadFGroupMember(false, null);
			loadMenber.execute();
		}else{
			LoadMember loadMember = new LoadMember(false,false,null);
			loadMember.execute();
		}
		// Hide and pin state are read synchronously here, while the member list fills in later
		// when the AsyncTask finishes.
		checkContant();
		
		ChatModel model = this.chatDAO.getChat(chatid, userid);
		// When no stored chat row exists, the chat is shown as unpinned.
		if(model==null){
			screen.setTop(false);
		}else{
			if(model.getIsTop()==1) screen.setTop(true);
			else screen.setTop(false);
		}
	}
	
	/**
	 * 检查聊天的联系人或者收藏状态
	 */
	public void checkContant(){
		boolean isfavorite;
		if(chattype == 1 || chattype==2){
			// A group counts as saved when a common-group index id exists for it, and the DAO
			// returns an empty string when none does.
			String tt = orgdao.getCGroupIndexID(chatid, userid);
			if("".equals(tt))
				screen.setAddContact(false,false);
			else
				screen.setAddContact(true,false);
		}else if(chattype == 0){
			// chatid must parse as an int for one-to-one chats, or parseInt throws
			// NumberFormatException.
			isfavorite = orgdao.isFavorite(userid,Integer.parseInt(chatid));
			screen.setAddContact(isfavorite,false);
		}
	}
	
	/**
	* 说明：修改聊天设置为置顶</br>
	 * @param istop
	 */
	public void changeTop(boolean istop){
		// istop is the state currently shown, so true unpins the chat and false pins it.
		if(istop)
			chatDAO.removeTop(this.chatid);
		else
			chatDAO.setTop(this.chatid);
	}

	/**
	 * isAll shows every member instead of the first 12, isDelete is used only by LoadMember's row
	 * padding, and pb is hidden when the load finishes.
	 */
	public void reloadGroupMenber(boolean isAll, boolean isDelete, ProgressBar pb)
	{
		if(chattype == 2){
			LoadFGroupMember loadMenber = new LoadFGroupMember(isAll, pb);
			loadMenber.execute();
		}else{
			LoadMember loadMember = new LoadMember(isAll, isDelete ,pb);
			loadMember.execute();
		}
	}

	public void quitGroup()
	{
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleting_and_exit), false, false);
		chatGroupHandler = new QuitChatGroupHandler(progressDialog, screen,context);
		// Operation type 0 means quit and 1 means remove a member; the handler receives the same
		// value in Message.what.
		chatGroupThread = new QuitChatGroupThread(0,0);
		chatGroupThread.start();
	}
	
	
	public void removeMember(int userid){
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleting_member), false, false);
		chatGroupHandler = new QuitChatGroupHandler(progressDialog, screen,context);
		chatGroupThread = new QuitChatGroupThread(1,userid);
		chatGroupThread.start();
	}
	
	/**
	 * 删除聊天记录。同时删除附件文件夹
	 */
	public void removeChat(){
		IMChatInfoController.DeleteChatTask deleteChatTask = new IMChatInfoController.DeleteChatTask();
		deleteChatTask.execute();
	}
	
	/**
	 * 添加到联系人或者收藏当中
	 * @param isTrue true表示添加到联系人或者收藏当中
	 */
	public void addContact(boolean isTrue){
		// Only chattype 1 and 0 change storage; any other type only updates the screen flag at the
		// end.
		if(chattype == 1){
			if(isTrue){
				ChatModel model = chatDAO.getChat(chatid, this.userid);
				// The group subject falls back to an empty string when no chat row is stored.
				orgdao.saveCommongroup(this.userid, chatid, model != null ? model.getSubject() : "");
			}else{
				String _id = orgdao.getCGroupIndexID(chatid, this.userid);
				orgdao.deleteGGroup(_id);
			}
		}else if(chattype == 0){
			if(isTrue){
				orgdao.add2Favorite(this.userid, Integer.parseInt(chatid));
				int[] list = {Integer.parseInt(chatid)};
				try {
					// The favorite change is also sent through the service; the add path passes 1
					// as the second argument, where the removal path passes 2.
					iCommunicationService.RoamDataEdit(1, 1, list);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
			}else{
				orgdao.removeFavorite(this.userid, Integer.parseInt(chatid));
				int[] list = {Integer.parseInt(chatid)};
				try {
					iCommunicationService.RoamDataEdit(1, 2, list);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
				// Only a removal marks the frequent-contacts list as changed.
				ECloudApp.i().SetIsFreqConChanged(true);
			}
		}
		screen.setAddContact(isTrue,true);
	}
	
	public void setHideStatus()
	{
		// The field and ECloudApp's hide map change only when the DAO reports that the preference
		// write succeeded, but the screen is refreshed either way.
		if(hideStatus == 1)
		{
			if(this.chatDAO.removePreferences(chatid)){
				hideStatus = 0;
				ECloudApp.i().getHideStatus().remove(chatid);
			}
		}
		else
		{
			if(this.chatDAO.savePreferences(chatid)){
				hideStatus = 1;
				ECloudApp.i().getHideStatus().put(chatid, hideStatus);
			}
		}
		screen.setHideStatusView(hideStatus,true);
	}
	
	/**
	 * Opens the record view only when a stored chat exists, passing its id, subject and chat type
	 * as extras.
	 */
	public void checkRecord(){
		ChatModel model = chatDAO.getChat(chatid, this.userid);
		if(model==null){
			Toast.makeText(this.context, R.string.chat_no_history, Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this.context,ChatContentRecordActivity.class);
			intent.putExtra("chatid", chatid);
			intent.putExtra("subject",model.getSubject());
			intent.putExtra("chattype", model.getChattype());
			this.context.startActivity(intent);
		}
	}
	
	
	/**
	 * Builds the member grid for one-to-one and group chats, sorted with online members first.
	 */
	private class LoadMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>>{
		private boolean isAll = false;
		private boolean isDelete = false;
		private ProgressBar pb;
		
		
		public LoadMember(boolean isAll, boolean isDelete, ProgressBar pb){
			this.isAll = isAll;
			this.isDelete = isDelete;
			this.pb = pb;
		}
		
		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			ArrayList<ChatMemberModel> result = null;
			if(chattype == 0){
				// For a one-to-one chat, the list is the peer followed by the current user, with
				// each entry built from its employee record.
				int[] userids = new int[]{Integer.valueOf(chatid),userid};
				result = new ArrayList<ChatMemberModel>();
				OrganizationDAO dao = OrganizationDAO.getInstance();
				int currentLang = ECloudApp.i().GetCurrnetLang();
				for(int i = 0; i< userids.length; i++){
					ChatMemberModel model = new ChatMemberModel();
					Employee employee = dao.getEmployee(userids[i]);
					model.setUserid(userids[i]);
					// Language 0 uses the username; otherwise the English name is used if it is
					// non-empty, and the user code if not.
					if(currentLang == 0)
						model.setUsername(employee.getUsername());
					else if(employee.getUsernameEn() != null && employee.getUsernameEn().length() > 0)
						model.setUsername(employee.getUsernameEn());
					else
						model.setUsername(employee.getUsercode());
					model.setChatid(chatid);
					model.setSex(employee.getSex());
					Integer stats = ECloudApp.i().getUserLogintype(userids[i]);
					model.setLocalAlbum(employee.getLocalalbum());
					model.setAlbum(employee.getAlbum());
					model.setState(stats);
					result.add(model);
				}
			}else if(chattype == 2){
				result = chatDAO.loadFixGroupMember(chatid);	
			}else{
				result = chatDAO.loadChatMember(chatid);
			}
			sortContact(result);
			return result;
		}
		
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			screen.getListData().clear();
			
			// The visible count is capped at 12 unless isAll is set: with 20 members 12 are shown,
			// and with 5 members all 5 are shown.
			int size = result.size();
			int count = 12;
			if(isAll)
				count = size;
			else{
				if(size > count){
					count = 12;
				}else{
					count = size;
				}
			}
			for(int i=0;i<count;i++){
				ChatMemberModel model =  result.get(i);
				screen.getListData().add(model);  
			}
			// Item type 1 is appended for every chat type except 100, and item type 2 is appended
			// only when isSelfGroup holds for a type-1 chat.
			if(chattype != 100){
				ChatMemberModel model = new ChatMemberModel();
				model.setItemtype(1);
				screen.getListData().add(model);
			}
			
			if(chattype == 1){
				if(chatDAO.isSelfGroup(chatid, userid)){
					ChatMemberModel model = new ChatMemberModel();
					model.setItemtype(2);
					screen.getListData().add(model);
				}
			}
			// pad the grid rows, 4 items per row
			if(size <=12 && isDelete){
				// Worked example: 9 members plus the add tile make 10 items, so mod is 2 and 2
				// filler items of type 3 bring the total to 12; when mod is 0, addCount is 4 and
				// the loop condition adds nothing. The same filler instance is added each time.
				int mod = screen.getListData().size()%4;
				int addCount = 4-mod;
				ChatMemberModel memberModel = new ChatMemberModel();
				memberModel.setItemtype(3);
				for(int i =0;addCount !=4 && i < addCount;i++){
					screen.getListData().add(memberModel);
				}
			}
			// Above 12 members, fillers bring the count to 3 mod 4, and then one more tile (type 5
			// when all are shown, 4 when collapsed) closes the row. For example, 12 members plus
			// the add tile make 13, so 2 fillers give 15 and the tile gives 16.
			if(size > 12){
				int mod = screen.getListData().size()%4;
				int addCount = 3-mod;
				ChatMemberModel model = new ChatMemberModel();
				model.setItemtype(3);
				for(int i =0;i<addCount;i++){
					screen.getListData().add(model);
				}
				if(isAll){
					ChatMemberModel model2 = new ChatMemberModel();
					model2.setItemtype(5);
					screen.getListData().add(model2);
				}else{
					ChatMemberModel model2 = new ChatMemberModel();
					model2.setItemtype(4);
					screen.getListData().add(model2);
				}
			}
			screen.updateGridView();
			if(chattype == 1){
				// The title shows the full member count, not the number of visible items.
				screen.setTitle(context.getResources().getString(R.string.chat_info_lable)+String.format("(%d)", result.size()));
			}
			super.onPostExecute(result);
			if(this.pb!=null)
				pb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads members through loadVGroupMember, sorts them in reverse of ChatMemberModel's natural
	 * order, and shows all of them without a cap or extra tiles.
	 */
	private class LoadVGroupMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>>{
		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			ArrayList<ChatMemberModel> vgroups = new ArrayList<ChatMemberModel>();
			chatDAO.loadVGroupMember(chatid, vgroups);
			Collections.sort(vgroups, Collections.reverseOrder());
			return vgroups;
		}
		
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			screen.getListData().clear();
			screen.getListData().addAll(result);
			screen.updateGridView();
			screen.setTitle(context.getResources().getString(R.string.chat_info_lable)+String.format("(%d)", result.size()));
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Uses the same 12-item cap and overflow tile as LoadMember, but adds no add, owner or padding
	 * tiles for small groups.
	 */
	private class LoadFGroupMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>>{
		private boolean isAll = false;
		private ProgressBar pb;
		
		public LoadFGroupMember(boolean isAll, ProgressBar pb){
			this.isAll = isAll;
			this.pb = pb;
		}
		
		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			ArrayList<ChatMemberModel> vgroups = new ArrayList<ChatMemberModel>();
			chatDAO.loadFGroupMember(chatid, vgroups);
			sortContact(vgroups);
			return vgroups;
		}
		
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			screen.getListData().clear();
			
			int size = result.size();
			int count = 12;
			if(isAll)
				count = size;
			else{
				if(size > count){
					count = 12;
				}else{
					count = size;
				}
			}
			for(int i=0;i<count;i++){
				ChatMemberModel model =  result.get(i);
				screen.getListData().add(model);  
			}
			if(size > 12){
				int mod = screen.getListData().size()%4;
				int addCount = 3-mod;
				ChatMemberModel model = new ChatMemberModel();
				model.setItemtype(3);
				for(int i =0;i<addCount;i++){
					screen.getListData().add(model);
				}
				if(isAll){
					ChatMemberModel model2 = new ChatMemberModel();
					model2.setItemtype(5);
					screen.getListData().add(model2);
				}else{
					ChatMemberModel model2 = new ChatMemberModel();
					model2.setItemtype(4);
					screen.getListData().add(model2);
				}
			}
			screen.updateGridView();
			screen.setTitle(context.getResources().getString(R.string.chat_info_lable)+String.format("(%d)", result.size()));
			super.onPostExecute(result);
			if(this.pb!=null)
				pb.setVisibility(View.GONE);
		}
	}

	
	private ICommunicationService iCommunicationService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterQuitGroup(mCallback);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mCallback is registered as soon as the binder arrives, so results for operations
			// started earlier can reach the waiting thread.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on a binder thread; events for any other chat id are ignored.
	 */
	private IQuitGroupCallback.Stub mCallback = new IQuitGroupCallback.Stub(){
		@Override
		public void onQuitGroup(int result, String groupid)
				throws RemoteException {
			if(!groupid.equals(chatid)) return;
			// A result that arrives when no operation has been started is dropped.
			if(chatGroupThread != null)
			{
				if(result==0){
					 // After a successful quit (result 0), the chat's attachment folder under the
					 // user's directory is deleted before the worker is woken.
					 File f = new File(FileHelper.ecloud_root+ "/"+ usercode + "/" + IMChatInfoController.this.chatid+"/");
					 FileHelper.deleteDir(f);
				}
				chatGroupThread.notifyGroup(result);
			}
		}

		@Override
		public void onRemoveMember(int result, String group)
				throws RemoteException {
			if(!group.equals(chatid)) return;
			if(chatGroupThread != null)
			{
				chatGroupThread.notifyGroup(result);
			}
		}
	};
	
	
	private class QuitChatGroupThread extends Thread
	{
		/**
		 * Serves both as the queue of results and as the monitor for wait and notify.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();

		private int operatype = 0;
		private int memberid = 0;
		
		public QuitChatGroupThread(int operatype,int memberid){
			this.operatype = operatype;
			this.memberid = memberid;
		}
				
		@Override
		public void run()
		{
			// run holds the notifier lock throughout, and wait releases it, so notifyGroup can
			// only add a result while run is waiting. A callback that fires before the 15-second
			// wait begins blocks until then rather than being lost.
			synchronized(notifier){
				if(iCommunicationService == null){
					try {
						// Gives the binding up to 2 seconds; if the service is still absent
						// afterwards, a failure with arg1 set to 1 is posted and no remote call is
						// made.
						notifier.wait(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				if(iCommunicationService == null){
					Message failMessage = chatGroupHandler.obtainMessage();
					failMessage.what = operatype;
					failMessage.arg1 = 1;
					chatGroupHandler.sendMessage(failMessage);
					return;
				}
				try {
					
					// A RemoteException is only logged, so the thread still waits out the timeout
					// and reports failure unless a callback arrives.
					if(operatype == 0)
						iCommunicationService.quitGroup(chatid);
					else{
						iCommunicationService.editChatGroupMember(chatid, 1, new int[]{memberid});
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				try {
					notifier.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = chatGroupHandler.obtainMessage();
				// An empty queue means the 15-second wait timed out, which is reported as failure
				// (1); otherwise the first queued result is forwarded, and 0 means success.
				if(notifier.isEmpty())
				{
					message.what = operatype;
					message.arg1 = 1;
					chatGroupHandler.sendMessage(message);
				}
				else
				{
					int result = notifier.remove(0);
					message.what = operatype;
					message.arg1 = result;
					chatGroupHandler.sendMessage(message);
				}
			}
		}
			
		public void notifyGroup(int result)
		{
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
		
	}


	
	/**
	 * Created in quitGroup or removeMember on the calling thread, so handleMessage runs on that
	 * thread's looper.
	 */
	static class QuitChatGroupHandler extends Handler
	{
		private ProgressDialog progressDialog;
		private ChatInfoScreen screen;
		private Context context;
		
		public QuitChatGroupHandler(ProgressDialog progressDialog,
				ChatInfoScreen screen ,Context context) {
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			int result = msg.arg1;
			
			// The dialog is dismissed for every message; what selects quit (0) or remove (1), and
			// arg1 equal to 0 means success.
			progressDialog.dismiss();
			if(msg.what == 0){
				if(result==0){
					screen.quitGroup();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.group_member_remove_fail), Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == 1){
				if(result==0){
					screen.removeMember();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.group_member_remove_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	};
	
	/**
	 * Deletes the chat's stored messages and its attachment folder off the main thread, then tells
	 * the screen to dismiss its progress indicator.
	 */
	private class DeleteChatTask  extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			chatDAO.deleteAllChatContent(chatid, userid);
			File f = new File(FileHelper.ecloud_root+ "/"+ usercode + "/" + IMChatInfoController.this.chatid+"/");
			FileHelper.deleteDir(f);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			screen.dismissProgress();
		}
	}
	
	/**
	 * Partitions the list in place, putting online members (login type other than 0) before
	 * offline ones while keeping their relative order. It also stores each member's current login
	 * type as that member's state.
	 */
	private static void sortContact(ArrayList<ChatMemberModel> elementList){
		ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
		for(ChatMemberModel element : elementList){
			int logintype = ECloudApp.i().getUserLogintype(element.getUserid());
			element.setState(logintype);
			if(logintype == 0){
				offLineList.add(element);
			}else{
				onLineList.add(element);
			}
		}
		elementList.clear();
		elementList.addAll(onLineList);
		elementList.addAll(offLineList);
		onLineList.clear();
		offLineList.clear();
	}
}
