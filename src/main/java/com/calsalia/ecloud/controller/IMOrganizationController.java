/*
 * Connects an organization screen to the local organization store and to a bound communication
 * service. initialize() binds the service, and on connection the user-status and edit-confirmation
 * callbacks are registered; unbindService() unregisters both and then unbinds. The list methods
 * turn DAO rows into DeptElement rows for the screen. search() runs the DAO lookup on an AsyncTask
 * and hands the result back on the UI thread. The per-row dialog toggles a favorite contact or
 * department locally, sends the edit to the service, shows a progress dialog, and starts a thread
 * that waits for the service's confirmation; that thread posts a message to a handler, which
 * closes the dialog.
 */
package com.calsalia.ecloud.controller;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.GroupElement;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.RoamDataEditCallback;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IUserStatusCallback;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.OrganizationScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public class IMOrganizationController {
	private OrganizationScreen screen;
	private Context context;
	private OrganizationDAO dao;
	/**
	 * Holds only the latest search; search() cancels it if unfinished before replacing it.
	 */
	private QueryTask queryTask = null;
	private boolean bTaskCancelled = false;
	private ProgressDialog progressDialog;
	/**
	 * A fresh handler and thread are made for each favorite edit in the dialog click; the edit
	 * callback relays the service status to the current thread.
	 */
	private RoamDataEditHandler roamDataEditHandler;
	private RoamDataEditThread roamDataEditThread;
	/**
	 * Stays 0 until initialize() runs; every department query filters by it, so initialize() must
	 * come before the tree is loaded.
	 */
	private int companyid;//企业通讯录ID

	public IMOrganizationController(Context context, OrganizationScreen screen)
	{
		super();
		this.screen = screen;
		this.context = context;
		dao = OrganizationDAO.getInstance();
	}

	/**
	 * 初始化通讯录
	 * @param compamyid 企业id
	 */
	public void initialize(int compamyid){
		this.companyid = compamyid;
		Intent i = new Intent(context, CommunicationService.class);
		// Binding is asynchronous: iCommunicationService stays null until onServiceConnected, and
		// BIND_AUTO_CREATE starts the service if it is not running.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindService(){
		// The null check covers an unbind that comes before the connection completes; in that case
		// nothing was registered, and only the unbind runs.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterUserStatus(mCallback);
				iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		context.unbindService(mServiceConnection);
	}

	/**
	 * The service calls this with a map of user statuses; it is passed to the screen unchanged.
	 */
	private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {
		public void onUserStatusChange(Map userStatusMap) throws RemoteException {
			screen.notifyUserStatus(userStatusMap);
		}
	};

	/**
	 * 通信录网络编辑返回确认回调
	 */
	private RoamDataEditCallback roamDataEditCallback = new RoamDataEditCallback() {
		// Registered with the service via its callback field in onServiceConnected;
		// roamDataEditThread is the one made by the latest dialog click.
		@Override
		public void onEdited(int status) {
			// A status is forwarded only until the edit thread has ended. One arriving after the
			// wait has ended is dropped.
			if (roamDataEditThread != null
					&& roamDataEditThread.getState() != Thread.State.TERMINATED) {
				roamDataEditThread.notifyRoam(status);
			}
		}
	};

	/**
	 * Set only in onServiceConnected, so the RoamDataEdit calls in the dialog rely on the
	 * connection already being up.
	 */
	private ICommunicationService iCommunicationService;

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				// Unregisters through the proxy from the lost connection; a RemoteException is
				// caught and only printed.
				iCommunicationService.unregisterUserStatus(mCallback);
				iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder as a proxy, or returns the local object when the
			// service runs in the same process.
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerUserStatus(mCallback);
				iCommunicationService
						.registerRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns null, not an empty list, while the app reports isLoginAndWait. Otherwise, for any
	 * level other than 0, the employees of parentDept come first, followed by the child
	 * departments of parent in the current company. At level 0 only departments are returned.
	 */
	public ArrayList<DeptElement> getDeptElement(int parent, int level,
			DeptElement parentDept) {
		ArrayList<DeptElement> list = null;

		if (ECloudApp.i().isLoginAndWait) {
			return list;
		}

		list = new ArrayList<DeptElement>();
		ArrayList<DeptInfo> deptlist = null;
		dao = OrganizationDAO.getInstance();
		if (level != 0) {
			ArrayList<DeptElement> exp_list = dao.getEmployeesByDept(parentDept, level);
			list.addAll(exp_list);
		}
		deptlist = dao.getDepts(parent, companyid);
		if (deptlist.size() > 0) {
			DeptElement deptElement;
			int nLang = ECloudApp.i().GetCurrnetLang();

			for (DeptInfo deptinfo : deptlist) {
				// Language 0 uses deptname. Any other language uses deptname_en, unless it is
				// null, empty or the literal "0"; in that case it falls back to deptname. Example:
				// deptname_en "0" with language 1 shows deptname.
				if (nLang == 0) {
					deptElement = new DeptElement(deptinfo.getDeptid(),
							deptinfo.getDeptname(), 0, level, parentDept);
				} else if (deptinfo.getDeptname_en() == null
						|| deptinfo.getDeptname_en().length() <= 0
						|| deptinfo.getDeptname_en().equals("0")) {
					deptElement = new DeptElement(deptinfo.getDeptid(),
							deptinfo.getDeptname(), 0, level, parentDept);
				} else {
					deptElement = new DeptElement(deptinfo.getDeptid(),
							deptinfo.getDeptname_en(), 0, level, parentDept);
				}
				// The department phone is kept as the row remark.
				deptElement.setElementRemark(deptinfo.getDeptphone());
				list.add(deptElement);
			}
		}

		return list;
	}

	/**
	 * Copies into a new list, so the caller can change the result without touching the DAO's list.
	 */
	public ArrayList<DeptElement> getFavoriteContact(int operatorId){
		ArrayList<DeptElement> list = new ArrayList<DeptElement>();
		ArrayList<DeptElement> exp_list = dao.getEmployeesByFavorite(operatorId);
		list.addAll(exp_list);
		return list;
	}

	public ArrayList<DeptElement> getFavoriteDept(int operatorId){
		ArrayList<DeptElement> list = new ArrayList<DeptElement>();
		ArrayList<DeptElement> exp_list = dao.getFavoriteDept(operatorId);
		list.addAll(exp_list);
		return list;
	}

	/**
	 * Each frequent group becomes a row with id -3 at level 1 with no parent. Group ids are
	 * strings, so the real id goes into stringid. showContextDialog ignores ids <= 0, so these
	 * rows get no dialog.
	 */
	public ArrayList<DeptElement> getFreqGroup(int userid)
	{
		ArrayList<DeptElement> list = new ArrayList<DeptElement>();
		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
		dao.loadFreqGroup(userid, vgroupslist);
		DeptElement deptElement;
		for (GroupElement group : vgroupslist) {
			deptElement = new DeptElement(-3, group.getTitle(), 0, 1, null);
			deptElement.setStringid(group.getGroupid());
			list.add(deptElement);
		}
		return list;
	}

	/**
	 * Same as getFreqGroup, but fixed groups are marked with id -4.
	 */
	public ArrayList<DeptElement> getFixGroup(int userid)
	{
		ArrayList<DeptElement> list = new ArrayList<DeptElement>();
		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
		dao.loadFixGroup(userid, vgroupslist);

		DeptElement deptElement;
		for (GroupElement group : vgroupslist)
		{
			deptElement = new DeptElement(-4, group.getTitle(), 0, 1, null);
			deptElement.setStringid(group.getGroupid());
			list.add(deptElement);
		}
		return list;
	}

	public ArrayList<DeptElement> getFixGroupMember(String groupid)
	{
		ArrayList<DeptElement> list = new ArrayList<DeptElement>();
		ArrayList<DeptElement> exp_list = dao.loadFixGroupMember(groupid);
		list.addAll(exp_list);
		return list;
	}

	/**
	 * screen.getUiScreen() must be an Activity, or the cast throws. The member id is passed as a
	 * string chatid with chattype 0.
	 */
	public void sendMessage(String subject,int memberid){
		Activity a = (Activity) screen.getUiScreen();
		Intent intent = new Intent(a,ChatActivity.class); 
		intent.putExtra("subject", subject);
		intent.putExtra("chatid", String.valueOf(memberid));
		intent.putExtra("chattype", 0);
		a.startActivity(intent);
	}

	/**
	 * 查询员工
	 * @param content 查询内容
	 */
	public void search(String content){
		// cancel(true) may interrupt the running background work. A cancelled task does not reach
		// onPostExecute, so its results never reach the screen.
		if(queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED){
			queryTask.cancel(true);
			queryTask = null;
		}
		queryTask = new QueryTask();
		if(queryTask != null){
			// The task gets a reference to itself, which doInBackground hands to searchUser.
			queryTask.SetHandle(queryTask);
			queryTask.execute(content);
		}
	}

	/**
	 * Only ASCII letters count; accented and full-width letters do not.
	 */
	private static boolean isLetter(char c) { 
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	} 
    
	/**
	 * Checks only the first character against the range 0x4E00 to 0x9FBB. c must be non-empty,
	 * because charAt(0) throws otherwise.
	 */
	public static boolean isChinese(String c) {
		if (c.charAt(0)>=0x4E00&&c.charAt(0)<=0x9FBB)
			return true;
		else
			return false;
	}

	/**
	 * 查询
	 *
	 */
	private class QueryTask extends AsyncTask<String, Void, ArrayList<DeptElement>>{
		/**
		 * Set by SetHandle before execute.
		 */
		private QueryTask mQueryTask = null;

		public void SetHandle(QueryTask queryTask) {
			mQueryTask = queryTask;

		}

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			// searchText must be non-empty because of charAt(0). The first character picks the DAO
			// search type: a digit or ASCII letter gives type 1, a character in the isChinese
			// range gives type 3, and anything else gives an empty list. Example: "138" and "zh"
			// give type 1, "#x" gives no search.
			String searchText = params[0];
			ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();  
			if(Character.isDigit(searchText.charAt(0))){
				searchUser(searchText,searchList,1,mQueryTask);
			}else if (isLetter(searchText.charAt(0))){
				if(ECloudApp.i().GetCurrnetLang()==0){
					searchUser(searchText,searchList,1,mQueryTask);
				}else{
					searchUser(searchText,searchList,1,mQueryTask);
				}
			}else if(isChinese(searchText)){
				searchUser(searchText,searchList,3,mQueryTask);
			}
			// Non-empty text marks every result to show the user's department.
			if(searchText.length()>0){
				for(DeptElement elem:searchList){
					elem.setShowUserDept(true);
				}
			}else{
				for(DeptElement elem:searchList){
					elem.setShowUserDept(false);
				}
			}
			return searchList;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// Stops a search that was cancelled late from overwriting a newer result on the
			// screen.
			if(!isCancelled()){
				screen.onQueryResult(result);
			}
		}
	}

	private void searchUser(String searchText, ArrayList<DeptElement> searchList, int searchtype, QueryTask queryTask){
		dao = OrganizationDAO.getInstance();
		// The DAO adds its matches into searchList in place.
		dao.searchmember(searchtype, searchText, searchList);
	}

	public void StopSearch()
	{
		// Cancels without clearing the reference; the next search() checks the status and replaces
		// the task.
		if(queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED){
			queryTask.cancel(true);
		}
	}

	/**
	 * For each matching department with a parent, the full ancestor chain is queued top-first,
	 * followed by the department itself. The loop then takes the first queued entry as a level-0
	 * root, and getChildDept pulls its descendants out of the queue. Example: match C, whose
	 * parent is B, whose parent A is top-level: queue [A,B,C] gives A at level 0, B at 1 under A,
	 * C at 2 under B.
	 */
	private void searchDept(String searchText, ArrayList<DeptElement> searchList,QueryTask queryTask){
		DeptElement deptElement;

		int level = 0;

		ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();
		if(!searchText.equals("")){
			ArrayList<DeptInfo> searchResult = new ArrayList<DeptInfo>();
			dao.searchdept(searchText, companyid, searchResult);
			int count = searchResult.size();

			for(int i=0; i<count; i++){
				// Checked on each match and each root, so a cancelled task stops building the tree
				// early.
				if(queryTask.isCancelled()){
					return;
				}
				DeptInfo deptinfo = searchResult.get(i);
				if(deptinfo.getParentid()!=0){
					ArrayList<DeptInfo> parentDepts = new ArrayList<DeptInfo>();
					getParentDept(deptinfo.getParentid(),parentDepts);
					parentDepts.add(deptinfo);
					depts.addAll(parentDepts);
				}else{
					depts.add(deptinfo);
				}
			}
		}

		// Records every department already placed; getChildDept uses it to drop repeated entries,
		// so an ancestor shared by several matches appears once.
		HashSet<Integer> deptids = new HashSet<Integer>();
		while(true){
			if(queryTask.isCancelled()){
				return;
			}

			if(depts.size()>0){
				DeptInfo deptinfo = depts.get(0);
				depts.remove(deptinfo);
				deptids.add(deptinfo.getDeptid());

				deptElement = new DeptElement(deptinfo.getDeptid(), deptinfo.getDeptname(), 0, level,null);
				deptElement.setElementRemark(deptinfo.getDeptphone());
				searchList.add(deptElement);

				//获取部门的所有下级部门并存入当前部门中
				getChildDept(deptElement,depts,searchList,deptids,level+1);
			}else{
				System.out.println("");
				break;
			}
		}
	}

	/**
	 * 递归查询部门的子部门
	 * @param parentDept 查询的部门
	 * @param depts 待归类的部门
	 * @param searchList 搜索存储的List
	 * @param deptids 保存已经获取到的部门
	 * @param level 部门级别
	 */
	private void getChildDept(DeptElement parentDept,ArrayList<DeptInfo> depts,ArrayList<DeptElement> searchList, HashSet<Integer> deptids,int level){
		DeptElement childElement;
		ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
		if(depts.size()==0){
			return;
		}

		//遍历查询
		int i = 0;
		// i moves forward only when the entry at i stays. Removing an entry shifts the later ones
		// down, so the same index is checked again.
		while(i<depts.size()){
			DeptInfo deptinfo = depts.get(i);

			if(deptids.contains(deptinfo.getDeptid())){
				depts.remove(deptinfo);
				continue;
			}

			// A direct child is removed from the queue before the recursion, which then places its
			// own children one level deeper.
			if (deptinfo.getParentid() == parentDept.getId()) {
				depts.remove(deptinfo);
				deptids.add(deptinfo.getDeptid());

				childElement = new DeptElement(deptinfo.getDeptid(), deptinfo.getDeptname(), 0, level, parentDept);
				childElement.setElementRemark(deptinfo.getDeptphone());
				childElements.add(childElement);
				searchList.add(childElement);
				
				//递归获取子部门
				getChildDept(childElement, depts, searchList, deptids, level + 1);
			}else
			{
				i++;
			}
		}
		// Children are attached only when some were found, and the parent is then marked folded.
		if(childElements.size()>0){
			parentDept.setChildElements(childElements);
			parentDept.setFold(true);
		}
	}

	/**
	 * 递归获取部门及其所有上级部门，顶级部门在前
	 * @param deptid 部门id
	 * @param depts 存查询出来的部门
	 */
	private void getParentDept(int deptid,ArrayList<DeptInfo> depts){
		// Recurses up until parentid is 0. Each department is added after its ancestors, so the
		// top level comes first. If getDept returns null, the chain stops there without adding
		// anything for that id.
		DeptInfo deptinfo = dao.getDept(deptid);
		if(deptinfo!=null){
			if(deptinfo.getParentid()!=0){
				getParentDept(deptinfo.getParentid(), depts);
			}
			depts.add(deptinfo);
		}
	}

	public void showContextDialog(final DeptElement deptElement){

		int id = deptElement.getId();
		// No dialog for ids <= 0 (the group rows) or for type-0 rows at level 0. Only types 0 and
		// 1 go on. Example: a type-0 department at level 2 gets the favorite-department item.
		if(id <= 0 || (id > 0 && deptElement.getElementType() == 0
				&& deptElement.getElementLevel() == 0)){
			return;
		}else if(!(deptElement.getElementType() == 1 || deptElement.getElementType() == 0)){
			return;
		}

		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context, com.calsalia.ecloud.R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();

		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(deptElement.getTitle()); 		  
		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);

		// Holds one item whose label reflects the current favorite state for the logged-in user:
		// contact when the type is 1, department otherwise.
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(context, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv); 

		//判断是否已添加为常用联系人或常用部门
		if(deptElement.getElementType() == 1){
			boolean isContains = OrganizationDAO.getInstance().isFavorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
			if(isContains){
				adapter.add(context.getResources().getString(R.string.cancel_add_contant_person));
			}else{
				adapter.add(context.getResources().getString(R.string.add_contant_person));
			}
		}else{
			boolean isContains = OrganizationDAO.getInstance().isFavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
			if(isContains){
				adapter.add(context.getResources().getString(R.string.cancel_add_contant_dept));
			}else{
				adapter.add(context.getResources().getString(R.string.add_contant_dept));
			}
		}

		listview.setAdapter(adapter); 
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			/* @param parent 发生点击动作的AdapterView 
			 * @param view 在AdapterView中被点击的视图(它是由Adapter提供的一个视图) 
			 * @param position 视图在Adapter中的位置 
			 * @param id 被点击元素的行id 
			 */ 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// Only position 0 exists. The thread is created before RoamDataEdit is sent, so a
				// status from the service is held by the still-unstarted thread and not dropped by
				// onEdited.
				if(position == 0){
					roamDataEditThread = new RoamDataEditThread(0, 0);
					if(deptElement.getElementType() == 1){
						boolean isContains = OrganizationDAO.getInstance().isFavorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
						if(isContains){
							// The local store and the screen change first, then the service is
							// told. The first argument is 1 on the contact path and 2 on the
							// department path; the second is 2 when removing and 1 when adding.
							// Only removals update the screen list.
							OrganizationDAO.getInstance().removeFavorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
							screen.removeFreqContact(deptElement);
							
							int list[] = new int[1];
							list[0] = deptElement.getId();
							try {
								iCommunicationService.RoamDataEdit(1, 2, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}else{
							OrganizationDAO.getInstance().add2Favorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
							
							int list[] = new int[1];
							list[0] = deptElement.getId();
							try {
								iCommunicationService.RoamDataEdit(1, 1, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}else{
						boolean isContains = OrganizationDAO.getInstance().isFavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
						if(isContains){
							OrganizationDAO.getInstance().deleteFavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
							screen.removeFreqDept(deptElement);
							
							int list[] = new int[1];
							list[0] = deptElement.getId();
							try {
								iCommunicationService.RoamDataEdit(2, 2, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}else{
							OrganizationDAO.getInstance().add2FavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
							
							int list[] = new int[1];
							list[0] = deptElement.getId();
							try {
								iCommunicationService.RoamDataEdit(2, 1, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}

					// The progress dialog can't be cancelled by the user; only the handler closes
					// it.
					progressDialog = ProgressDialog.show(context,
							null, context.getResources().getString(R.string.roam_data_editing), false,
							false);
					// The handler is built on the UI thread of this click, and before start(),
					// because run() posts to roamDataEditHandler.
					roamDataEditHandler = new RoamDataEditHandler(progressDialog, screen,
							context);
					roamDataEditThread.start();
				} 
				// The list dialog is closed after any click.
				dialog.dismiss(); 
			}
		}); 
	}

	/**
	 * 通信录网络编辑线程
	 * 
	 */
	private class RoamDataEditThread extends Thread {
		/**
		 * Serves both as the lock and as the queue of statuses from the service.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();
		private int operatype;
		private int memberid;

		public RoamDataEditThread(int operatype, int memberid) {
			super();
			this.operatype = operatype;
			this.memberid = memberid;
		}

		/**
		 * Waits up to 15 seconds, and only if no status is queued yet. Because notifyRoam adds
		 * under the same lock, a status that arrives before run() takes the lock is not missed. An
		 * empty queue after the wait gives what = 1; otherwise the first status is used. Either
		 * way, one message reaches the handler.
		 */
		public void run() {
			synchronized (notifier) {
				try {
					if (notifier.isEmpty()) {
						notifier.wait(1000 * 15);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = roamDataEditHandler.obtainMessage();
				if (notifier.isEmpty()) {
					msg.what = 1;
				} else {
					msg.what = notifier.remove(0);
				}
				roamDataEditHandler.sendMessage(msg);
			}
		}

		/**
		 * Called from the service callback thread; notify wakes run() if it is waiting.
		 */
		public void notifyRoam(int status) {
			synchronized (notifier) {
				notifier.add(status);
				notifier.notify();
			}
		}
	};

	/**
	 * 通信录网络编辑消息处理类
	 * 
	 */
	static class RoamDataEditHandler extends Handler {
		/**
		 * Keeps its own references to the dialog, screen and context rather than to the
		 * controller.
		 */
		private ProgressDialog progressDialog;
		private OrganizationScreen screen;
		private Context context;

		public RoamDataEditHandler(ProgressDialog progressDialog,
				OrganizationScreen screen, Context context) {
			super();
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			int operaType = msg.arg1;
			// Closes the progress dialog for any message, whether it holds a service status or the
			// timeout value 1.
			progressDialog.dismiss();
			if (msg.what == 0) {

			}
		}
	}

}
