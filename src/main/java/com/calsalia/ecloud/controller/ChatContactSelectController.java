/*
 * Backs the contact-picking screen. It loads the organization tree one level at a time from
 * OrganizationDAO and tracks which users are picked, both in the tree view and in search results.
 * When the user submits, it turns the picks into a result: JSON for origins 1, 3 and 4, or, for
 * origin 2, a direct chat, a new group or an invitation. initialization must run after
 * construction and before the other methods; it fills existContacts (users already present, who
 * cannot be picked and count toward the limit) and, for origin 2, binds CommunicationService.
 * selectAllContacts is the master id-to-name map of picks, while selectContacts,
 * selectSearchContacts, allContacts and allSearchContacts hold the picked elements so that a
 * toggle in one view can be mirrored in the other. Group creation and invitation run on
 * ChatGroupThread, which waits for the service callback and reports through ChatGroupHandler;
 * onDestroy releases the binding for origin 2.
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
import android.text.TextUtils;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.GroupElement;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.DeptTree;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.model.UserRank;
import com.calsalia.ecloud.model.UserShortInfo;
import com.calsalia.ecloud.model.UserWork;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IGroupChatCallback;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.ChatContactSelectScreen;
import com.calsalia.ecloud.utils.ContactSortUtils;
import com.calsalia.ecloud.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 通讯录选择页面处理模块
 * 
 */

public class ChatContactSelectController {

	// 处理界面初始化后的联系人列表
	private ArrayList<DeptElement> contactList;

	// 最近常用联系人部门对象
	private ArrayList<DeptElement> recentContacts;
	// 最近群组部门对象
	private ArrayList<DeptElement> recentGroups;

	// 当前页面中显示的初始化联系人列表
	private ArrayList<DeptElement> initializeList;

	/*
	 * 用来保存已存在的联系人的id,即本来就已经在组织中的成员(例如编辑群组时增加或删除成员),key值是id,value是name
	 */
	private HashMap<Integer, String> existContacts;

	/*
	 * 用来保存非搜索状态下选中的成员,key值是id,value是成员对象
	 */
	private HashMap<Integer, DeptElement> selectContacts;

	/**
	 * Supplied by the caller and kept by reference. This class only reads it, in submitSelected
	 * for origin 4, where its elements are sorted into user ids (type 1 and the children of types
	 * 3 and 5) and department ids (type 0).
	 */
	private HashSet<DeptElement> selectDeptElement;

	/*
	 * 用来保存选中的所有成员(排除已经存在的人员)
	 */
	private HashMap<Integer, String> selectAllContacts;
	/*
	 * 用来保存选中的所有搜索人员(排除已经存在的人员)
	 */
	private HashMap<Integer, DeptElement> selectSearchContacts;

	// 最多能选择联系人的数量
	private int maxSelect;
	
	/**
	 * Created in submitSelected before a group is created or members are invited, then handed to
	 * ChatGroupHandler, which dismisses it when the result message arrives.
	 */
	private ProgressDialog progressDialog;

	// 页面来源(1-群组,2-创建聊天)
	private int origin;

	// 会话id及会话类型(-1、0时创建新群组或单聊,1时向已有群组邀请成员)
	private String chatid;
	/**
	 * Read only when origin is 2. Together with the number of picks, it decides in submitSelected
	 * between a direct chat, a new group and an invitation; chatid above is overwritten with a
	 * newly generated group id when a group is created.
	 */
	private int chattype;

	private Context context;
	private ChatContactSelectScreen screen;

	private OrganizationDAO dao;
	private ChatDAO chatDAO;

	/**
	 * At most one keyword search is tracked; searchUser cancels an unfinished one before starting
	 * the next, so an older result cannot overwrite a newer one.
	 */
	private QueryTask queryTask = null;

	/**
	 * Assigned only in onServiceConnected, so it stays null until the asynchronous binding from
	 * initialization completes.
	 */
	private ICommunicationService iCommunicationService;

	private LoginInfo loginInfo;

	/**
	 * A new thread is created for each group submit; mCallback forwards service results for the
	 * current chatid to it through notifyGroup.
	 */
	private ChatGroupThread chatGroupThread;
	private ChatGroupHandler chatGroupHandler;

	private boolean bTaskCancelled = false;

	/**
	 * Reused so that repeated attempts past the limit update and re-show one toast instead of
	 * stacking several.
	 */
	private Toast maxToast = null;

	/**
	 * Maps a user id to every tree element picked for that user, since a user can appear under
	 * several departments. Filled only by tree-mode picks, and read when a search-mode pick has to
	 * check the matching tree rows.
	 */
	private HashMap<Integer, HashSet<DeptElement>> allContacts;
	/**
	 * Maps a user id to its search-result elements. It is replaced wholesale in
	 * SearchContacts.onPostExecute and read when a tree-mode pick has to check the matching search
	 * rows.
	 */
	private HashMap<Integer, HashSet<DeptElement>> allSearchContacts;

	public ChatContactSelectController(Context context,
			ArrayList<DeptElement> contactList,HashSet<DeptElement> selectDeptElement, ChatContactSelectScreen screen) {
		this.context = context;
		this.contactList = contactList;
		this.screen = screen;
		// The limit starts at the configured group maximum; the purview parameter below can only
		// raise it, never lower it. For example, a configured 200 and a purview of 500 give 500,
		// while a purview of 50 keeps 200.
		maxSelect = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
		dao = OrganizationDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
		loginInfo = ECloudApp.i().getLoginInfo();

		selectContacts = new HashMap<Integer, DeptElement>();
		selectSearchContacts = new HashMap<Integer, DeptElement>();

		existContacts = new HashMap<Integer, String>();
		selectAllContacts = new HashMap<Integer, String>();
		
		allContacts = new HashMap<Integer, HashSet<DeptElement>>();
		allSearchContacts = new HashMap<Integer, HashSet<DeptElement>>();

		this.selectDeptElement = selectDeptElement;
		
		int param = loginInfo.getPurviewParam(1);
		maxSelect = Math.max(param, maxSelect);
	}

	// 页面来源(1-群组,2-创建聊天)
	public void initialization(int origin, int chattype, String chatid) {

		this.chattype = chattype;
		this.origin = origin;

		// For origin 1, chatid is a JSON array of objects with "userid" and "username". For
		// example, [{"userid":7,"username":"A"}] yields existContacts {7:"A"}. A malformed string
		// is caught and printed, keeping only the entries parsed before the error.
		if (origin == 1) {
			if (!TextUtils.isEmpty(chatid)) {

				try {

					JSONArray jsonArray = new JSONArray(chatid);
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						existContacts.put(jsonObject.getInt("userid"),
								jsonObject.getString("username"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (origin == 2) {
			// 绑定服务
			Intent intent = new Intent(context, CommunicationService.class);
			// Binding is asynchronous; the service reference and the callback registration only
			// become available later, in onServiceConnected.
			context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

			this.chatid = chatid;
			if (!TextUtils.isEmpty(this.chatid)) {
				// For chattype 0, chatid must be a numeric user id, namely the other party of a
				// direct chat. Any other non-empty chatid is treated as a group whose stored
				// members all become existing contacts.
				if (chattype == 0) {
					String contactName = dao.getEmployeeName(Integer
							.valueOf(this.chatid));
					existContacts.put(Integer.valueOf(this.chatid),
							contactName);
				} else {
					ArrayList<ChatMemberModel> chatmembers = chatDAO
							.loadChatMember(this.chatid);
					for (ChatMemberModel item : chatmembers) {
						existContacts.put(item.getUserid(), item.getUsername());
					}
				}
			}

			// 如果多语言是英文当前用户显示英文名
			if (ECloudApp.i().GetCurrnetLang() == 0) {
				existContacts.put(loginInfo.getUserid(),
						loginInfo.getUsername());
			} else {
				if (loginInfo.getUsername_en() != null
						&& loginInfo.getUsername_en().length() > 0)
					existContacts.put(loginInfo.getUserid(),
							loginInfo.getUsername_en());
				else
					existContacts.put(loginInfo.getUserid(),
							loginInfo.getUsercode());
			}
		}

		// With delevel 0, getDeptElement skips the employee lookup, so the first screen shows only
		// the departments under id 0 for the user's company. The same elements go into both
		// initializeList and the caller's contactList.
		initializeList = new ArrayList<DeptElement>();

		ArrayList<DeptElement> elements = getDeptElement(0, 0, null);
		initializeList.addAll(elements);
		contactList.addAll(initializeList);
	}

	/**
	 * Called by the service on a binder thread. Results for any group other than the current
	 * chatid are ignored; matching results wake the waiting ChatGroupThread.
	 */
	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {
		public void onGroupCreated(final int groupCreated, String groupid)
				throws RemoteException {

			if (groupid.equals(chatid))
				chatGroupThread.notifyGroup(groupCreated);
		}
		@Override
		public void onGroupMemberEdit(int clientResult, String groupid)
			throws RemoteException {
			if (groupid.equals(chatid))
			chatGroupThread.notifyGroup(clientResult);
		}

	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		// Registering here, rather than in initialization, is needed because the binder only
		// exists once the connection is made.
		public void onServiceConnected(ComponentName className, IBinder service) {

			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);

			try {
				iCommunicationService.registerGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Only origin 2 binds the service, so only origin 2 unbinds. If the service never connected,
	 * the null reference throws inside the try; that exception is caught, so unbindService is
	 * still reached.
	 */
	public void onDestroy() {

		if (origin == 2) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.unbindService(mServiceConnection);
		}
	}

	public ArrayList<DeptElement> getRecentGroups() {
		return recentGroups;
	}

	public ArrayList<DeptElement> getRecentContacts() {
		return recentContacts;
	}

	/**
	 * Returns the live map of all picks, not a copy, so changes the caller makes show up here.
	 */
	public HashMap<Integer, String> getSelectContacts() {
		return selectAllContacts;
	}

	public ArrayList<DeptElement> getInitializeList() {
		return initializeList;
	}

	public HashMap<Integer, String> getExistContacts() {
		return existContacts;
	}

	/**
	 * 判断是否达到最多联系人可以选择数量,包括选择中的以及存在的
	 * 
	 * @return 达到或超过最大数量,返回true
	 */
	private boolean isMaxSelect() {

		// Existing members count toward the limit. For example, with maxSelect 200, 3 existing and
		// 197 picked, 200 >= 200, so the toast is shown and true is returned, blocking any further
		// single pick.
		int selectCount = selectAllContacts.size() + existContacts.size();
		if (selectCount >= maxSelect) {
			if (maxToast == null) {
				maxToast = Toast
						.makeText(
								context,
								String.format(context.getResources()
										.getString(
												R.string.total_contacts_num),
										maxSelect), Toast.LENGTH_SHORT);
			} else {
				maxToast.setText(String.format(context.getResources()
						.getString(R.string.total_contacts_num), maxSelect));
			}
			maxToast.show();
			return true;
		}

		return false;
	}

	/**
	 * 根据部门Id,获取部门及人员对象
	 * 
	 * @param deptid
	 *            部门id
	 * @param delevel
	 *            部门级别
	 * @return 部门以及人员对象
	 */
	public ArrayList<DeptElement> getDeptElement(int deptid,
			int delevel, DeptElement parentDept) {

		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();

		// Level 0 means the root, which has no employees of its own. For deeper levels, the
		// employees of parentDept come first and its sub-departments are appended after them;
		// existContacts is passed along to the employee lookup.
		if (delevel != 0) {
			ArrayList<DeptElement> employees = dao.getEmployeesByDept(
					parentDept, delevel, existContacts);
			elements.addAll(employees);
		}

		ArrayList<DeptInfo> depts = dao.getDepts(deptid,
				loginInfo.getCompanyid());
		if (depts.size() > 0) {
			int currentLang = ECloudApp.i().GetCurrnetLang();
			for (DeptInfo dept : depts) {
				DeptElement element = null;
				// 如果多语言是英文显示英文名
				if (currentLang == 0) {
					element = new DeptElement(dept.getDeptid(),
							dept.getDeptname(), 0,
							delevel, parentDept);
				} else {
					// The English name is used only when it is non-empty and not the string "0";
					// otherwise the Chinese name is shown.
					if (dept.getDeptname_en() != null
							&& dept.getDeptname_en().length() > 0
							&& !dept.getDeptname_en().equals("0"))
						element = new DeptElement(dept.getDeptid(),
								dept.getDeptname_en(), 0,
								delevel, parentDept);
					else
						element = new DeptElement(dept.getDeptid(),
								dept.getDeptname(), 0,
								delevel, parentDept);
				}

				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * 获取常用联系人
	 * 
	 * @param userid
	 *            用户id
	 * @return 常用联系人列表
	 */
	public ArrayList<DeptElement> getFavoriteContact(int userid) {

		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<DeptElement> employees = dao.getEmployeesByFavorite(userid);
		elements.addAll(employees);
		return elements;
	}

	/**
	 * 获取常用部门
	 * 
	 * @param userid
	 *            用户id
	 * @return 常用部门列表
	 */
	public ArrayList<DeptElement> getFavoriteDept(int userid) {

		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<DeptElement> employees = dao.getFavoriteDept(userid);
		elements.addAll(employees);
		return elements;
	}

	// 获取热门群组
	public ArrayList<DeptElement> getFreqGroup(int userid) {

		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
		dao.loadFreqGroup(userid, vgroupslist);

		for (GroupElement group : vgroupslist) {
			// Every frequent group gets the same id, -3, so groups can only be told apart by the
			// group id stored with setStringid.
			DeptElement element = new DeptElement(-3,
					group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}

	// 获取热门群组成员
	public ArrayList<DeptElement> getFreqGroupMember(String id) {

		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<ChatMemberModel> data = chatDAO.loadChatMember(id);

		for (ChatMemberModel chatMember : data) {
			// Members become type-1 user elements at level 0 with no parent, so they hang under
			// nothing in the tree.
			elements.add(new DeptElement(chatMember.getUserid(), chatMember
					.getUsername(), 1, 0, null));
		}

		return elements;
	}

	// 获取固定群组
	public ArrayList<DeptElement> getFixGroup(int userid) {

		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
		dao.loadFixGroup(userid, vgroupslist);

		for (GroupElement group : vgroupslist) {
			// As with frequent groups, all fixed groups share the id -4, and the real group id is
			// carried by setStringid.
			DeptElement element = new DeptElement(-4,
					group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}

	// 获取固定群组成员
	public ArrayList<DeptElement> getFixGroupMember(String id) {

		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<DeptElement> employees = dao.loadFixGroupMember(id);
		elements.addAll(employees);

		return elements;
	}

	/**
	 * 检查当前选中状态（取消全选 或是 全选）
	 */
	public void checkStatus(ArrayList<DeptElement> nowContactList) {
		// Only type-1 elements count. An empty list, or one holding only departments, gives
		// (false, true). [dept, A picked, B unpicked] gives (true, false), with the loop stopping
		// at B.
		boolean hasVisibleMember = false;
		boolean isAllSelected = true;// 默认所有成员都已选中
		for (DeptElement t : nowContactList) {
			if (t.getElementType() != 1)
				continue;

			hasVisibleMember = true;
			if (!selectAllContacts.containsKey(t.getId())) {
				isAllSelected = false;// 找到一个未选中的
				break;
			}
		}

		screen.setCheckAllButton(hasVisibleMember, isAllSelected);

	}

	/**
	 * 全选
	 * 
	 * @param nowContactList
	 */
	public void checkAllNowElements(ArrayList<DeptElement> nowContactList) {
		// This method compares against the configured group maximum, not maxSelect, and counts
		// existing members. For example, with a maximum of 10, 2 existing and 5 picked, the sum is
		// 7; out of five unpicked users only three are added (sums 8, 9, 10), they are marked
		// selected, and the method returns without setting the check-all button.
		int sum = selectAllContacts.size() + existContacts.size();
		if (sum >= ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()) {
			return;
		}
		ArrayList<DeptElement> parentDeptList = new ArrayList<DeptElement>();
		for (DeptElement t : nowContactList) {
			if (t.getElementType() != 1)
				continue;

			if (existContacts.containsKey(t.getId())) {// 成员已存在 则过滤
				continue;
			}

			if (selectAllContacts.containsKey(t.getId())) {// 成员已选中 则过滤
				continue;
			}
			// Select-all records picks only in selectAllContacts; selectContacts and allContacts
			// are not updated here.
			selectAllContacts.put(t.getId(), t.getTitle());
			parentDeptList.add(t);
			sum += 1;
			if (sum >= ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()) {
				screen.setContactSelected(parentDeptList, true);
				return;
			}

		}
		screen.setContactSelected(parentDeptList, true);
		screen.setCheckAllButton(true, true);
	}

	/**
	 * 取消全选
	 * 
	 * @param nowContactList
	 */
	public void removeAllNowElements(ArrayList<DeptElement> nowContactList) {

		// Existing members are skipped so their fixed state is kept; all other visible users are
		// unpicked and unchecked on screen.
		for (DeptElement t : nowContactList) {
			if (t.getElementType() != 1)
				continue;

			if (existContacts.containsKey(t.getId())) {
				continue;
			}
			selectAllContacts.remove(t.getId());
			screen.setContactSelected(t, false);
		}

		screen.setCheckAllButton(true, false);

	}

	/**
	 * 清空已选成员
	 */
	public void removeAllSelected() {
		// Clears only the master map; selectContacts and selectSearchContacts keep their entries.
		if (selectAllContacts != null && selectAllContacts.size() > 0) {
			selectAllContacts.clear();
		}
	}

	/**
	 * 选择部门或人员时使用此方法选中该部门下的所有人员
	 * 
	 * @param parentElement
	 *            选中部门
	 */
	public void selectAllChildElement(DeptElement parentElement,
			boolean isSearch) {
		// Types 0, 3 and 5 are treated as containers whose child users are picked; any other type
		// is handled as a single user in the else branch. Container picks do not call isMaxSelect;
		// the total is rechecked in submitSelected for origins 1 and 2.
		if (parentElement.getElementType() == 0
				|| parentElement.getElementType() == 3
				|| parentElement.getElementType() == 5) {

			ArrayList<DeptElement> elements = parentElement.getChildElement();
			// Cached children are reused. An unexpanded department (type 0) loads one level, its
			// employees and sub-departments at its own level plus one, and caches them with
			// setChildElements. Sub-departments are only marked checked and are not descended
			// into.
			if (elements == null
					&& parentElement.getElementType() == 0) {
				int _delevel = parentElement.getElementLevel() + 1;
				elements = getDeptElement(parentElement.getId(), _delevel,
						parentElement);
			}

			parentElement.setChildElements(elements);

			for (DeptElement element : elements) {

				// Already checked children and existing members are skipped. The existing-member
				// skip comes before setChecked, so existing users never show as checked.
				if (element.isChecked())
					continue;

				if (element.getElementType() == 1) {
					if (existContacts.containsKey(element.getId()))
						continue;

					selectAllContacts.put(element.getId(), element.getTitle());
					// In search mode, the pick is also recorded as a search element, and every
					// unchecked tree row for the same user is checked on screen.
					if (isSearch) {
						selectSearchContacts.put(element.getId(), element);

						if (allContacts.containsKey(element.getId())){
							HashSet<DeptElement> elementSet = allContacts.get(element.getId());
							for(Iterator<DeptElement> iterator = elementSet.iterator(); iterator.hasNext();){
								DeptElement temp = iterator.next();
								if(!temp.isChecked()){
									screen.setContactSelected(temp, true);
								}
							}
						}
					} else {
						// In tree mode, the element joins the allContacts set for its id, so every
						// duplicate row of that user can be found later; any unchecked search row
						// for the user is then checked.
						if(!allContacts.containsKey(element.getId())){
							HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
							elementSet.add(element);
							allContacts.put(element.getId(), elementSet);
						}else{
							HashSet<DeptElement> elementSet = allContacts.get(element.getId());
							if(!elementSet.contains(element)){
								elementSet.add(element);
							}
						}
						
						selectContacts.put(element.getId(), element);

						if(allSearchContacts.containsKey(element.getId())){
							HashSet<DeptElement> elementSet = allSearchContacts.get(element.getId());
							for(Iterator<DeptElement> iterator = elementSet.iterator(); iterator.hasNext();){
								DeptElement temp = iterator.next();
								if(!temp.isChecked()){
									screen.setSearchContactSelected(temp, true);
								}
							}
						}
					}
				}
				element.setChecked(true);
			}
		} else {
			// For a single user, an existing member is ignored and a pick past the limit is
			// refused with the toast from isMaxSelect.
			if (existContacts.containsKey(parentElement.getId()))// 已存在的
				return;

			if (isMaxSelect())
				return;// 达到最多数量

			selectAllContacts.put(parentElement.getId(), parentElement.getTitle());
			
			if (isSearch) {
				selectSearchContacts.put(parentElement.getId(), parentElement);
				

				if (allContacts.containsKey(parentElement.getId())){
					HashSet<DeptElement> elementSet = allContacts.get(parentElement.getId());
					for(Iterator<DeptElement> iterator = elementSet.iterator(); iterator.hasNext();){
						DeptElement temp = iterator.next();
						if(!temp.isChecked()){
							screen.setContactSelected(temp, true);
						}
					}
				}
			} else {
				// The same bookkeeping as the container branch: the tree map, the allContacts set,
				// and mirroring into search rows.
				selectContacts.put(parentElement.getId(), parentElement);
				
				if(!allContacts.containsKey(parentElement.getId())){
					HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
					elementSet.add(parentElement);
					allContacts.put(parentElement.getId(), elementSet);
				}else{
					HashSet<DeptElement> elementSet = allContacts.get(parentElement.getId());
					if(!elementSet.contains(parentElement)){
						elementSet.add(parentElement);
					}
				}

				if(allSearchContacts.containsKey(parentElement.getId())){
					HashSet<DeptElement> elementSet = allSearchContacts.get(parentElement.getId());
					for(Iterator<DeptElement> iterator = elementSet.iterator(); iterator.hasNext();){
						DeptElement temp = iterator.next();
						if(!temp.isChecked()){
							screen.setSearchContactSelected(temp, true);
						}
					}
				}
			}
		}
	}

	/**
	 * 选择或者取消选择部门人员时使用此方法循环递归删除该部门下的所有人员
	 * 
	 * @param parentElement
	 *            选中部门
	 */
	public void removeAllChildElement(DeptElement parentElement, boolean isSearch) {
		// Only cached children are used, never loaded from the DAO, so a department that was never
		// expanded unpicks nothing. Sub-departments are handled recursively, so nested picks are
		// cleared at every depth.
		if (parentElement.getElementType() == 0	|| parentElement.getElementType() == 3
				|| parentElement.getElementType() == 5) {
			ArrayList<DeptElement> elements = parentElement.getChildElement();
			if (elements != null) {
				for (DeptElement element : elements) {
					if (element.getElementType() == 0) { // 部门
						// 递归调用,将下级部门中的人员删除
						removeAllChildElement(element, isSearch);
					} else if (element.getElementType() == 1) {
						if (existContacts.containsKey(element.getId()))
							continue;

						selectAllContacts.remove(element.getId());
						// Each unpick is mirrored in the other view: from search, the tree element
						// of that user is unchecked, and from the tree, the search element is
						// unchecked.
						if(isSearch){
							selectSearchContacts.remove(element.getId());
							if(selectContacts.containsKey(element.getId()))
								screen.setContactSelected(selectContacts.get(element.getId()), false);
						}else{
							selectContacts.remove(element.getId());
							if(selectSearchContacts.containsKey(element.getId()))
								screen.setSearchContactSelected(selectSearchContacts.get(element.getId()), false);
						}

					}
					element.setChecked(false);
				}
			}
		} else {
			// For a single user, the same mirroring applies as in the container loop, and existing
			// members are left alone.
			if (existContacts.containsKey(parentElement.getId()))// 已存在的
				return;

			selectAllContacts.remove(parentElement.getId());
			if (isSearch) {
				selectSearchContacts.remove(parentElement.getId());
				if (selectContacts.containsKey(parentElement.getId()))
					screen.setContactSelected(selectContacts.get(parentElement.getId()), false);
			} else {
				selectContacts.remove(parentElement.getId());
				if(selectSearchContacts.containsKey(parentElement.getId()))
					screen.setSearchContactSelected(selectSearchContacts.get(parentElement.getId()), false);
			}
		}
	}

	/**
	 * 将选中的联系人信息提交给处理页面，根据不同的页面来源进行不同的处理
	 */
	public void submitSelected() {

		// 联系人不能为空
		int selectCount = selectAllContacts.size();
		// With nothing picked, only a prompt is shown and no result is produced.
		if (selectCount == 0) {
			Toast.makeText(context, context.getResources().getString(R.string.select_contact), Toast.LENGTH_SHORT).show();
			return;
		}

		// 检查选中及已存在的人数是否超过上限
		if (origin == 2 || origin == 1) {
			// This check uses strictly greater, while isMaxSelect blocks at equality. For example,
			// with a maximum of 200, 1 existing and 199 picked, 200 is not above 200, so the
			// submit passes.
			int selectCountTmp = selectAllContacts.size() + existContacts.size();
			if (selectCountTmp > maxSelect) {
				Toast.makeText(
						context,
						String.format(context.getResources().getString(
								R.string.total_contacts_num), maxSelect),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (origin == 1) {

			// The result is a JSON array of {"userid","username"} for picks that are not existing
			// members. If building it fails, emails stays empty and is still submitted.
			Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
			JSONArray jsonArray = new JSONArray();
			String emails = "";
			try {

				while (iterator.hasNext()) {
					int i = iterator.next();
					if (existContacts.containsKey(i))// 已经定义的，不用放入选择结果里
						continue;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", i);
					jsonObject.put("username", selectAllContacts.get(i));
					jsonArray.put(jsonObject);
				}

				emails = jsonArray.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			screen.submitResult(emails);
		} else if (origin == 2) {
			// 根据当前聊天会话对话类型进行不同的处理（创建群组，邀请成员，创建单聊）
			if (chattype == -1 && selectCount == 1) {
				selectAllContacts.remove(loginInfo.getUserid());
				Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
				if (iterator.hasNext()) {
					int userid = iterator.next();
					String username = selectAllContacts.get(userid);
					screen.startChat(0,String.valueOf(userid), username);
				}

			} else if (chattype == -1
					|| chattype == 0) {

				// 获取现在需要创建群聊的联系人id
				chatid = ConstantModel
						.getGroupId(loginInfo.getUserid()).trim();// 群id
				 progressDialog = ProgressDialog.show(context, null,
				 context.getResources().getString(R.string.ready_chatting),
				 false, false);

				 HashMap<Integer, String> submitContacts = new HashMap<Integer, String>();
				 Iterator<Integer> iterator = selectAllContacts
				 .keySet().iterator();
				 while (iterator.hasNext()) {
				 int userid = iterator.next();
				 submitContacts
				 .put(userid, selectAllContacts.get(userid));
				 }
				
				 iterator = existContacts.keySet().iterator();
				 while (iterator.hasNext()) {
				 int userid = iterator.next();
				 submitContacts.put(userid, existContacts.get(userid));
				 }
				
				 int[] userids = new int[submitContacts.size()];
				 int index = 0;
				 Iterator<Integer> iteratorTmp = submitContacts.keySet().iterator();
				 while (iteratorTmp.hasNext()) {
				 Integer userid = iteratorTmp.next();
				 userids[index++] = userid;
				 }
				
				 // 检查是否已经有相同的好友等群组存在
				 String groupIdTemp = chatDAO.findChatGroupID(userids);// 根据成员相同的群组id
				 // If a stored group has the same member ids, it is opened directly and no new
				 // group is created; only an empty result leads to creation.
				 if (!groupIdTemp.equals("")) {
				 progressDialog.dismiss();
				 screen.startChat(1, groupIdTemp, "");
				 } else {
				 chatGroupHandler = new ChatGroupHandler(
				 progressDialog, context, screen);
				 chatGroupThread = new ChatGroupThread(
				 0, submitContacts);
				 chatGroupThread.start();
				 }

			} else if (chattype == 1) {

				// 获取现在需要邀请的联系人id
				HashMap<Integer, String> submitContacts = new HashMap<Integer, String>();
				Iterator<Integer> iterator = selectAllContacts
						.keySet().iterator();
				while (iterator.hasNext()) {
					int userid = iterator.next();
					if (existContacts.containsKey(userid))
						continue;

					submitContacts
							.put(userid, selectAllContacts.get(userid));
				}

				progressDialog = ProgressDialog.show(context, null,
						context.getResources().getString(
								R.string.invate_chatting), false, false);
				chatGroupHandler = new ChatGroupHandler(
						progressDialog, context, screen);
				chatGroupThread = new ChatGroupThread(
						1, submitContacts);
				chatGroupThread.start();
			}
		} else if (origin == 3) {
			
			Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
			JSONArray jsonArray = new JSONArray();
			String emails = "";
			try {

				while (iterator.hasNext()) {
					int i = iterator.next();
					if (existContacts.containsKey(i))// 已经定义的，不用放入选择结果里
						continue;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", i);
					jsonObject.put("username", selectAllContacts.get(i));
					jsonArray.put(jsonObject);
				}

				emails = jsonArray.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			screen.submitResult(emails);

		} else if (origin == 4) {
			// The purview-8 parameter overrides purview 7 when both are present. With neither,
			// maxUser stays 0 and any non-empty selection is refused; for example, a purview-7
			// limit of 100 with 120 picks shows the toast and stops.
			int maxUser = 0;
			if(loginInfo.containsPurview(7))
				maxUser = loginInfo.getPurviewParam(7);
			if(loginInfo.containsPurview(8))
				maxUser = loginInfo.getPurviewParam(8);
			
			if(selectCount > maxUser){
				Toast.makeText(context, String.format("一呼万应最多只能选择%d位接收者", maxUser), 0).show();
				return;
			}else{
				
				// Removes search picks that were also picked in the tree, using the iterator,
				// which is the only way to remove during iteration without an exception.
				Iterator<Integer> iterator = selectSearchContacts.keySet().iterator();
				while (iterator.hasNext()) {
					int userid = iterator.next();
					if (selectContacts.containsKey(userid))
						iterator.remove();
				}
				
				HashSet<Integer> selectDepts = new HashSet<Integer>();
				HashSet<Integer> selectUsers = new HashSet<Integer>();
				HashSet<Integer> usersOf3Rank = new HashSet<Integer>();
				
				// Users and departments come from the caller's selectDeptElement set. Users inside
				// types 3 and 5 are taken from their loaded children, and a null child list
				// contributes nothing.
				for(Iterator<DeptElement> it = selectDeptElement.iterator();it.hasNext();){
					DeptElement deptElement = it.next();
					if(deptElement.getElementType() == 1){
						selectUsers.add(deptElement.getId());
					}else if(deptElement.getElementType() == 0){
						selectDepts.add(deptElement.getId());
					}else if(deptElement.getElementType() == 3){
						ArrayList<DeptElement> childrenElements = deptElement.getChildElement();
						if(childrenElements != null){
							for(DeptElement element:childrenElements){
								selectUsers.add(element.getId());
							}
						}
					}else if(deptElement.getElementType() == 5){
						ArrayList<DeptElement> childrenElements = deptElement.getChildElement();
						if(childrenElements != null){
							for(DeptElement element:childrenElements){
								selectUsers.add(element.getId());
							}
						}
					}
				}

				for(Iterator<DeptElement> it = selectSearchContacts.values().iterator();it.hasNext();){
					DeptElement deptElement = it.next();
					if(deptElement.getElementType() == 1){
						selectUsers.add(deptElement.getId());
					}
				}
				
				// Picked users who appear in dao.getUserByRank(5) are collected into a separate
				// "rank" list.
				HashSet<Integer> usersOfRank = dao.getUserByRank(5);
				if(usersOfRank.size() > 0){
					for(Iterator<Integer> rankusers = usersOfRank.iterator();rankusers.hasNext();){
						int rankuserid = rankusers.next();
						if(selectAllContacts.containsKey(rankuserid)){
							usersOf3Rank.add(rankuserid);
						}
					}
				}
				
				// The output has the form
				// {"count":n,"member":{"userid":[...],"deptid":[...],"rank":[...]}}. count is the
				// size of selectAllContacts, computed independently of the id lists.
				JSONArray jsonArray = new JSONArray();
				try {
					JSONObject jsonMemberObj = new JSONObject();
					for(Iterator<Integer> useridIterator = selectUsers.iterator(); useridIterator.hasNext();){
						jsonArray.put(useridIterator.next());
					}
					jsonMemberObj.put("userid", jsonArray);
					
					jsonArray = new JSONArray();
					for(Iterator<Integer> deptIterator = selectDepts.iterator(); deptIterator.hasNext();){
						jsonArray.put(deptIterator.next());
					}
					jsonMemberObj.put("deptid", jsonArray);
					
					jsonArray = new JSONArray();
					for(Iterator<Integer> rankIterator = usersOf3Rank.iterator(); rankIterator.hasNext();){
						jsonArray.put(rankIterator.next());
					}
					jsonMemberObj.put("rank", jsonArray);
					
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("count", selectAllContacts.size());
					jsonObj.put("member", jsonMemberObj);

					String result = jsonObj.toString();
					screen.submitResult(result);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 查询联系人
	 * 
	 * @param key
	 *            输入关键字
	 */
	public void searchUser(String key) {
		// An unfinished earlier search is cancelled; its onPostExecute then skips the screen
		// update, so only the newest keyword's result is shown.
		if (queryTask != null
				&& queryTask.getStatus() != AsyncTask.Status.FINISHED) {
			queryTask.cancel(true);
			queryTask = null;
		}
		queryTask = new QueryTask();
		if (queryTask != null) {
			queryTask.SetHandle(queryTask);
			queryTask.execute(key);
		}
	}
	
	/**
	 *筛选联系人
	 */
	public void searchUser(String rank, String work, String region) {
		// Each non-empty filter has its first character dropped before the query, so "a12" becomes
		// "12"; null or empty values are passed unchanged.
		SearchContacts searchContacts = new SearchContacts();
		searchContacts.execute(TextUtils.isEmpty(rank)?rank:rank.substring(1), TextUtils.isEmpty(work)?work:work.substring(1), TextUtils.isEmpty(region)?region:region.substring(1));
	}
	
	/**
	 * Passes the company id straight to the DAO.
	 */
	public ArrayList<UserRank> getRank(int companyid) {
		return dao.getRank(companyid);
	}
	
	public ArrayList<UserWork> getWorks(int companyid) {
		return dao.getWorks(companyid);
	}
	

	
	/**
	 * 查询联系人的异步线程
	 * 
	 */
	private class QueryTask extends
			AsyncTask<String, Void, ArrayList<DeptElement>> {

		private QueryTask mQueryTask = null;

		public void SetHandle(QueryTask mQueryTask) {
			this.mQueryTask = mQueryTask;
		}

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {

			// The key must be non-empty, because its first character chooses the search type.
			// Digits use type 1; ASCII letters use type 1 under language 0 and type 4 otherwise;
			// CJK characters use type 3. Any other first character runs no search and returns an
			// empty list.
			String key = params[0];
			ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();

			if (Character.isDigit(key.charAt(0))) {
				searchUser(key, searchList, 1,
						mQueryTask);
			} else if (isLetter(key.charAt(0))) {
				if (ECloudApp.i().GetCurrnetLang() == 0)
					searchUser(key, searchList, 1,
							mQueryTask);
				else
					searchUser(key, searchList, 4,
							mQueryTask);
			}

			else if (isChinese(key)) {
				searchUser(key, searchList, 3,
						mQueryTask);
			}

			// Search results are flagged to show the user's department, so people with the same
			// name can be told apart.
			if (key.length() > 0) {
				for (DeptElement elem : searchList) {
					elem.setShowUserDept(true);
				}
			} else {
				for (DeptElement elem : searchList) {
					elem.setShowUserDept(false);
				}
			}

			return searchList;
		}

		// 查询完毕后调用读取页面的方法显示数据
		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// A cancelled task's result is dropped, so a slower older query cannot replace a newer
			// one.
			if (!isCancelled())
				screen.onQueryResult(result);
		}
	}

	/**
	 * Only ASCII letters count; accented Latin letters fall through to the other checks.
	 */
	private static boolean isLetter(char ch) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the first character is tested, against U+4E00 to U+9FBB, most of the CJK Unified
	 * Ideographs block.
	 */
	private static boolean isChinese(String strText) {
		char c = strText.charAt(0);
		if (c >= 0x4E00 && c <= 0x9FBB) {
			return true;
		}
		return false;
	}

	/**
	 * Cancels without clearing the reference; the next searchUser call replaces it.
	 */
	public void StopSearch() {
		if (queryTask != null
				&& queryTask.getStatus() != AsyncTask.Status.FINISHED) {
			queryTask.cancel(true);
		}
	}

	/**
	 * Fills searchList in place through the DAO; the caller's list is the result.
	 */
	private void searchUser(String key,
			ArrayList<DeptElement> searchList, int searchType, QueryTask task) {
		
		dao.searchmember(searchType, key, searchList);
	}
	
	/**
	 * Builds a department tree for the rank/work/region filter. Each (user, department) pair gets
	 * its own user element under a department element. Each department is then chained up to its
	 * root-level ancestor, and roots sharing an id are merged.
	 */
	private class SearchContacts extends
		AsyncTask<String, Void, ArrayList<DeptElement>>{

		/**
		 * Kept separate from allSearchContacts and published in onPostExecute, so the background
		 * thread never touches the shared maps.
		 */
		private HashMap<Integer, HashSet<DeptElement>> searchResultContacts = new HashMap<Integer, HashSet<DeptElement>>();
		/** Every user element built, one per department; a set above keeps one per id. */
		private ArrayList<DeptElement> searchUserElements = new ArrayList<DeptElement>();

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			
			ArrayList<UserShortInfo> result = dao.searchContacts(params[0], params[1], params[2]);
			HashMap<Integer, DeptElement> deptElements = new HashMap<Integer, DeptElement>(); 
			DeptInfo deptInfo = null;
			DeptElement deptElement;
			DeptElement userElement;
			searchResultContacts.clear();
			
			for(UserShortInfo item:result){
				// A user in three departments gets three separate elements, all registered under
				// the same id in searchResultContacts.
				int[] deptids = dao.getUserDept(item.getUserid());
				for(Integer deptid:deptids){
					userElement = new DeptElement(item.getUserid(), item.getUsername(), 1, 0, null);
					userElement.setSex(item.getSex());
					searchUserElements.add(userElement);

					if(!searchResultContacts.containsKey(item.getUserid())){
						HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
						elementSet.add(userElement);
						searchResultContacts.put(userElement.getId(), elementSet);
					}else{
						HashSet<DeptElement> elementSet = searchResultContacts.get(item.getUserid());
						elementSet.add(userElement);
					}
					
					// The first user found in a department creates that department's element at
					// level 0 with the user as its first child; later users are appended. If the
					// department lookup returns null, the user element gets no parent and does not
					// appear in the tree.
					if(!deptElements.containsKey(deptid)){
						deptInfo = dao.getDept(deptid);
						if(deptInfo != null){
							deptElement = new DeptElement(deptid, deptInfo.getDeptname(), 0, 0, null);
							
							ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
							childElements.add(userElement);

							deptElement.setChildElements(childElements);
							userElement.setParentElement(deptElement);
							
							deptElements.put(deptid, deptElement);
						}
					}else{
						deptElement = deptElements.get(deptid);
						userElement.setParentElement(deptElement);
						deptElement.getChildElement().add(userElement);
					}
					
				}
			}
			
			Collection<DeptElement> list = deptElements.values();
			DeptElement rootDeptElement = null;
			DeptElement temp = null;
			Iterator<DeptElement> iterator = list.iterator();
			HashMap<Integer, DeptElement> rootElements = new HashMap<Integer, DeptElement>();
			while(iterator.hasNext()){
				deptElement = iterator.next();
				// Departments whose parent id is 0, or whose chain cannot be resolved, yield null
				// and are left out of the result.
				rootDeptElement = getParentDeptElement1(deptElement);
				if(rootDeptElement != null){
					// Users are set one level below their department, after the ancestor chain has
					// assigned the department's level. For example, with Root(0) → A(1) → D(2),
					// D's users get level 3.
					for(DeptElement t:deptElement.getChildElement()){
						t.setElementLevel(deptElement.getElementLevel() + 1);
					}
					// Each chain is built from fresh elements, so two departments under the same
					// root produce two root objects with one id; the later one is merged into the
					// first.
					if(rootElements.containsKey(rootDeptElement.getId())){
						temp = rootElements.get(rootDeptElement.getId());
						mergerRootDeptElement(temp, rootDeptElement); 
					}else{
						rootElements.put(rootDeptElement.getId(), rootDeptElement);
					}
				}
			}
			
			iterator = rootElements.values().iterator();
			ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
			while(iterator.hasNext()){
				childElements.add(iterator.next());
			}
			
			return childElements;
		}

		/**
		 * Children are merged by id, recursing when both trees share a child and otherwise
		 * reparenting and appending. For example, R→A→D1 merged with R→A→D2 gives R→A→{D1, D2}.
		 * The other root is then discarded.
		 */
		private void mergerRootDeptElement(DeptElement rootElement, DeptElement other){

			ArrayList<DeptElement> otherChildElements = other.getChildElement();
			ArrayList<DeptElement> childElements = rootElement.getChildElement();
			
			if(otherChildElements != null && otherChildElements.size() != 0){
				for(DeptElement item:otherChildElements){
					boolean isEqual = false;
					for(DeptElement element:childElements){
						if(element.getId() == item.getId()){
							isEqual = true;
							mergerRootDeptElement(element, item);
							break;
						}
					}
					if(!isEqual){
						item.setParentElement(rootElement);
						childElements.add(item);
					}
				}
			}
			
		}
		
		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// Runs on the UI thread. The search index is swapped, existing members are made
			// uncheckable, and users already picked in the tree are shown checked before the roots
			// reach the screen.
			allSearchContacts.clear();
			allSearchContacts.putAll(searchResultContacts);
			for(DeptElement userElement : searchUserElements){
				if(existContacts.containsKey(userElement.getId())){
					userElement.setCheckEnable(false);
				}else if(selectContacts.containsKey(userElement.getId())){
					userElement.setChecked(true);
				}
			}
			screen.onSearchResult(result);
		}
		
		private DeptElement getParentDeptElement(DeptElement deptElement){
			DeptInfo deptinfo = dao.getDept(deptElement.getId());
			if(deptinfo != null){
				if(deptinfo.getParentid() != 0){
					DeptElement parentElement = getDeptElement(deptinfo.getParentid());
					if(parentElement != null){
						ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
						deptElement.setElementLevel(parentElement.getElementLevel() + 1);
						deptElement.setParentElement(parentElement);
						childElements.add(deptElement);
						parentElement.setChildElements(childElements);
						
						deptElement = getParentDeptElement(parentElement);
					}else{
						deptElement = null;
					}
				}
			}else{
				deptElement = null;
			}
			return deptElement;
		}
		/**
		 * Walks up through the DAO and returns the ancestor whose own parent id is 0. For D→P→Q,
		 * where Q's parent is 0, the inner call attaches P under Q at level 1 first, then D under
		 * P at level 2, and Q is returned. The recursion must finish before a node's level is
		 * read, because the parent's level is set by that deeper call.
		 */
		private DeptElement getParentDeptElement1(DeptElement deptElement){
			DeptInfo deptinfo = dao.getDept(deptElement.getId());
			if(deptinfo != null){
				if(deptinfo.getParentid() != 0){
					DeptElement parentElement = getDeptElement(deptinfo.getParentid());
					if(parentElement != null){
						DeptElement temp = getParentDeptElement1(parentElement);
						if(temp == null){
							ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
							deptElement.setElementLevel(parentElement.getElementLevel() + 1);
							deptElement.setParentElement(parentElement);
							childElements.add(deptElement);
							parentElement.setChildElements(childElements);
							return parentElement;
						}else{
							ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
							deptElement.setElementLevel(parentElement.getElementLevel() + 1);
							deptElement.setParentElement(parentElement);
							childElements.add(deptElement);
							parentElement.setChildElements(childElements);
							return temp;
						}
					}else{
						return null;
					}
				}else{
					return null;
				}
			}else{
				return null;
			}
		}
		
		/**
		 * A plain level-0 element with no parent, using the Chinese department name only.
		 */
		private DeptElement getDeptElement(int deptid){
			DeptInfo deptinfo = dao.getDept(deptid);
			if(deptinfo != null){
				return new DeptElement(deptinfo.getDeptid(), deptinfo.getDeptname(), 0, 0, null);
			}else{
				return null;
			}
		}
		
	}

	private class QueryContacts extends
			AsyncTask<String, Void, ArrayList<DeptElement>> {

		private HashMap<Integer, DeptInfo> detpMap = null;

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {

			String key = params[0];
			ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();

			if (Character.isDigit(key.charAt(0))) {
				searchUser(1, key, searchList);
			} else if (isLetter(key.charAt(0))) {
				searchUser(2, key, searchList);
			} else if (isChinese(key)) {
				detpMap = new HashMap<Integer, DeptInfo>();
				searchUser(3, key, searchList);

				ArrayList<DeptInfo> result = searchDept(key);
				for (DeptInfo deptInfo : result) {
					DeptElement deptElement = createDeptElement(deptInfo, null);
					searchList.add(deptElement);
				}
			}

			return searchList;
		}
		
		// 查询完毕后调用读取页面的方法显示数据
		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			screen.onQueryResult(result);
		}

		private void searchUser(int searchType, String key,
				ArrayList<DeptElement> searchList) {
			dao.searchmember(searchType, key, searchList);

			int count = searchList.size();
			for (int i = 0; i < count; i++) {

				DeptElement deptElement = searchList.get(i);
				int deptId = dao.getDeptId(deptElement.getId());
				if (ECloudApp.i().getDeptTreeMap().containsKey(deptId)) {
					DeptTree deptTree = (DeptTree) ECloudApp.i().getDeptTreeMap()
							.get(deptId);
					String deptname = deptTree.getDeptname();
					deptElement.setElementRemark(deptname);
				}
			}

			ContactSortUtils.sortContactForSearch(searchList);
		}

		private DeptElement createDeptElement(DeptInfo deptinfo,
				DeptElement parent) {
			int level = 0;
			if (parent != null) {
				level = parent.getElementLevel() + 1;
			}
			DeptElement deptElement = new DeptElement(deptinfo.getDeptid(),
					deptinfo.getDeptname(), 0, level,
					parent);
			ArrayList<DeptInfo> childrenDepts = deptinfo.getChildrenDept();
			if (childrenDepts != null) {
				ArrayList<DeptElement> childrenElements = new ArrayList<DeptElement>();
				for (DeptInfo childrenDept : childrenDepts) {
					DeptElement childrenElement = createDeptElement(
							childrenDept, deptElement);
					childrenElements.add(childrenElement);
					createDeptElement(childrenDept, childrenElement);
				}
				deptElement.setChildElements(childrenElements);
			}
			return deptElement;
		}

		private ArrayList<DeptInfo> searchDept(String key) {
			ArrayList<DeptInfo> rootDeptInfos = new ArrayList<DeptInfo>();
			if (!key.equals("")) {
				ArrayList<DeptInfo> searchResult = new ArrayList<DeptInfo>();
				dao.searchdept(key, loginInfo.getCompanyid(), searchResult);
				int count = searchResult.size();
				for (int i = 0; i < count; i++) {
					DeptInfo deptInfo = searchResult.get(i);
					detpMap.put(deptInfo.getDeptid(), deptInfo);

					int parentid = deptInfo.getParentid();
					if (parentid != 0) {

						if (detpMap.containsKey(parentid)) {
							DeptInfo parentDeptInfo = detpMap.get(parentid);
							ArrayList<DeptInfo> childenDepts = parentDeptInfo
									.getChildrenDept();
							if (childenDepts == null)
								childenDepts = new ArrayList<DeptInfo>();
							childenDepts.add(deptInfo);
						} else {
							DeptInfo parentDeptInfo = getParentDept(deptInfo);
							if (parentDeptInfo != null)
								rootDeptInfos.add(parentDeptInfo);
						}
					} else
						rootDeptInfos.add(deptInfo);
				}
			}
			return rootDeptInfos;
		}

		private DeptInfo getParentDept(DeptInfo deptinfo) {
			DeptInfo parentDept = null;
			if (detpMap.containsKey(deptinfo.getParentid())) {
				DeptInfo parentDeptInfo = detpMap.get(deptinfo.getParentid());
				ArrayList<DeptInfo> childenDepts = parentDeptInfo
						.getChildrenDept();
				if (childenDepts == null)
					childenDepts = new ArrayList<DeptInfo>();
				childenDepts.add(deptinfo);
			} else {
				parentDept = dao.getDept(deptinfo.getParentid());
				if (parentDept != null) {
					detpMap.put(parentDept.getDeptid(), parentDept);
					ArrayList<DeptInfo> childenDepts = new ArrayList<DeptInfo>();
					deptinfo.setParentDept(parentDept);
					childenDepts.add(deptinfo);
					parentDept.setChildrenDept(childenDepts);

					if (parentDept.getParentid() != 0)
						parentDept = getParentDept(parentDept);
				}
			}
			return parentDept;
		}
	}

	/**
	 * Runs one remote create or edit call off the UI thread, then blocks until the service
	 * callback arrives or the wait times out, and posts the outcome to chatGroupHandler.
	 */
	private class ChatGroupThread extends Thread{

		private HashMap<Integer, String> users;
		
		/**
		 * Guarded by its own monitor. notifyGroup adds results from the binder thread, and run
		 * consumes the first one.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();
		
		private int type;
		
		public ChatGroupThread(int type, HashMap<Integer, String> users){
			this.type = type;
			this.users = users;
		}
		
		@Override
		public void run() {
			// 获取群组名称
			StringBuffer sb = new StringBuffer();
			// The group name starts with the current user and a separator. Other names are
			// appended only while the buffer is shorter than 10 characters, checked before each
			// append, so the name can run past 10. For example, "Li、" then "Wang、" (length 8) then
			// "Zhao、" (length 13) stops; trimming the last separator gives "Li、Wang、Zhao".
			sb.append(loginInfo.getUsername()).append("、");

			int[] userids = new int[users.size()];
			int index = 0;
			Iterator<Integer> iterator = users.keySet().iterator();
			while (iterator.hasNext()) {
				Integer userid = iterator.next();
				userids[index++] = userid;
				if(sb.length() < 10 && userid != loginInfo.getUserid()){
					sb.append(users.get(userid));
					sb.append("、");
				}
			}
			sb.setLength(sb.length() - 1);
			

			// Type 0 creates the group named above with every member id; any other type adds the
			// ids to the group chatid.
			if(type == 0){
				try {
					iCommunicationService.createChatGroup(chatid,
							sb.toString(), userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				try {
					iCommunicationService.editChatGroupMember(chatid, 0, userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			// The isEmpty check before waiting covers a callback that arrives before the wait
			// begins, so that notify is not lost. The wait lasts at most 35 seconds; an empty
			// queue afterwards is reported as result 1, which the handler treats as a failure.
			synchronized(notifier) {
				try {
					if (notifier.isEmpty())
						notifier.wait(35000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (notifier.isEmpty()) {
					// 等待超时按失败处理
					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;// 任务的编号
					msg.arg1 = 1;
					chatGroupHandler.sendMessage(msg);
				} else {
					// The first queued result is forwarded as arg1; the handler treats 0 as
					// success and anything else as failure.
					int result = notifier.remove(0);

					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;// 任务的编号
					msg.arg1 = result;
					chatGroupHandler.sendMessage(msg);
				}
			}
		}

		public void notifyGroup(int groupCreated) {
			synchronized(notifier) {
				notifier.add(groupCreated);
				notifier.notify();
			}
		}
		
	}
	
	/**
	 * Created in submitSelected, so with the default Handler constructor it handles messages on
	 * that thread's looper, where touching the dialog and the screen is allowed.
	 */
	class ChatGroupHandler extends Handler {

		private ProgressDialog progressDialog;
		private Context context;
		private ChatContactSelectScreen screen;

		public ChatGroupHandler(ProgressDialog pd, Context context,
				ChatContactSelectScreen screen) {
			this.progressDialog = pd;
			this.context = context;
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every outcome. A non-zero result shows a create or
			// invite failure toast chosen by msg.what; zero opens the group chat for the
			// controller's current chatid.
			progressDialog.dismiss();// 结束动画
			int type = msg.what;
			int result = msg.arg1;

			if (result != 0) {

				if (type == 0) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.create_group_chat_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.invate_contact_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				screen.startChat(1, chatid, "");
				System.out.println(chatid);
			}
		}
	}
	
	/**
	 * Keeps every non-user element in its original order, so only departments and groups remain.
	 */
	public ArrayList<DeptElement> filterContactList(ArrayList<DeptElement> source){
		ArrayList<DeptElement> ret = new ArrayList<DeptElement>();
		for(DeptElement deptElement : source){
			if(deptElement.getElementType()!=1){
				ret.add(deptElement);
			}
		}
		return ret;
	}

	/**
	 * For each chosen department, the entry holds its path and the usercodes of its direct
	 * employees, which are loaded fresh one level down; sub-departments add no users. For example,
	 * Root→Sales→East gives {"dept":"Root|Sales|East","users":[...]}. The array is wrapped by
	 * JsonUtil.getH5Result before submitting; on any exception nothing is submitted.
	 */
	public void submitSelectDept(HashMap<Integer, DeptElement> source) {
		
		JSONArray ret = new JSONArray();
		
		try {
			Set<Integer> keySet = source.keySet();
			for(Integer ids : keySet){
				DeptElement deptElement = source.get(ids);
				StringBuilder sb = new StringBuilder();
				getElementPath(deptElement, sb);
				
				int _delevel = deptElement.getElementLevel() + 1;
				List<DeptElement> elements = getDeptElement(deptElement.getId(), _delevel, deptElement);
				sb.append(deptElement.getTitle());
				
				JSONObject deptObj = new JSONObject();
				deptObj.put("dept", sb.toString());
				JSONArray userArr = new JSONArray();
				deptObj.put("users", userArr);
				
				for(DeptElement element:elements ){
					if(element.getElementType()==1){
						String usercode = ChatDAO.getInstance().getUserCodeForUserId(""+element.getId());
						userArr.put(usercode);
					}
				}
				
				ret.put(deptObj);
			}
			
			String h5Result = JsonUtil.getH5Result(ret);
			screen.submitResult(h5Result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepends ancestor titles by inserting at index 0, without the element's own title. For East
	 * under Sales under Root, the first pass gives "Sales|" and the second gives "Root|Sales|".
	 */
	private void getElementPath(DeptElement deptElement, StringBuilder sb) {
		DeptElement parentElement = deptElement.getParentElement();
		if(parentElement!=null){
			sb.insert(0, "|");
			sb.insert(0, parentElement.getTitle());
			getElementPath(parentElement, sb);
		}
	}
	
	/**
	 * Returns the tree-mode element picked for this id, or null if the user was not picked in the
	 * tree.
	 */
	public DeptElement getSelectElementById(int id){
		return selectContacts.get(id);
	}

}
