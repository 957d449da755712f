/*
 * Shows which members of a broadcast have replied, as an expandable department tree with reply
 * counts. A background task parses the recipient JSON from the intent into pinned users, selected
 * departments and selected users. It then builds a department tree in detpMap and rootDeptInfos
 * and loads per-user and per-department reply counts; the UI thread lists the root departments.
 * Tapping a department expands or collapses its children in place within replyList. Tapping a user
 * resets that user's unread count, recomputes the counts and opens a chat with them. Pinned users
 * are left out of both the tree and the department counts.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.BroadcastReplyListAdapter;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.UserShortInfo;
import com.calsalia.ecloud.store.BroadcastDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.BroadcastreplySortUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastReplyListActivity extends BaseActivity  {

	public static final String TAG = "BroadcastReplyListActivity";
	
	private ListView listView;

    private BroadcastDAO broadcastDAO;
    
    private BroadcastReplyListAdapter adapter;
    
    /**
     * Flat list backing the ListView; an expanded department's children sit directly after it, so
     * list positions shift on every expand or collapse.
     */
    private ArrayList<DeptElement> replyList;
    
    private long broadcastid;
    
    private OrganizationDAO orgDao;
    
    /**
     * Department id to DeptInfo for every department loaded into the tree; nodes are linked
     * through their children lists, so one DeptInfo can be reached both from here and from
     * rootDeptInfos.
     */
    private HashMap<Integer, DeptInfo> detpMap = new HashMap<Integer, DeptInfo>();
    
    /**
     * Department id to reply total, including totals pushed up from descendant departments; filled
     * by getBroadcastReply and shared with the adapter.
     */
    private HashMap<Integer, Integer> detpReplyMap = new HashMap<Integer, Integer>();
    
    /**
     * User id to reply count from BroadcastDAO, shared with the adapter and used to sort expanded
     * children.
     */
    private HashMap<Integer, Integer> userReply = new HashMap<Integer, Integer>();
    
    /**
     * Top-level departments of the tree; these become the level-0 rows shown first.
     */
    private ArrayList<DeptInfo> rootDeptInfos = new ArrayList<DeptInfo>();
    
    //置顶用户集合 
    private HashSet<Integer> rankuser = new HashSet<Integer>();
    
    //弹框中部门筛选
    private HashSet<Integer> selectDept = new HashSet<Integer>();
    
    //弹框中用户筛选
    private HashSet<Integer> selectUser = new HashSet<Integer>();
	
	@Override
	protected String getTAG() {

		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_reply_list);
		
		initHeaderView();
		initData();
	}
	
	private void initHeaderView() {

		super.initHeader();
		setTopTitle(getResources().getString(R.string.yhwy_reply));
		hiddenFunctionButton();
		
		this.listView = (ListView) findViewById(R.id.lvreplyview);
	}
	
	private void initData()
	{
		this.broadcastDAO = BroadcastDAO.getInstance();
		this.orgDao = OrganizationDAO.getInstance();
		this.replyList = new ArrayList<DeptElement>();
		
		Intent intent = getIntent();
        String reciver = intent.getStringExtra("reciver");
        // Falls back to 0 when the extra is absent.
        this.broadcastid = intent.getLongExtra("broadcastid", 0);
		loadBroadcastChat(reciver);
	}
	
	private void loadBroadcastChat(final String reciver)
	{
		// The JSON parsing and DAO queries run off the UI thread; the fields they fill are read
		// only in onPostExecute and in later clicks.
		new AsyncTask<String, Void, ArrayList<DeptElement>>() {

			@Override
			protected ArrayList<DeptElement> doInBackground(String... params) {
				
				ArrayList<DeptElement> result = new ArrayList<DeptElement>();
				
				JSONObject jsonObj;
				try {
					// Expected shape is {"member":{"rank":[...],"deptid":[...],"userid":[...]}}; a
					// missing key throws JSONException, and since rows are added only at the end,
					// the list then stays empty.
					jsonObj = new JSONObject(params[0]);
					
					JSONObject member = jsonObj.getJSONObject("member");
					
					JSONArray rankdata = member.getJSONArray("rank");
					JSONArray deptdata = member.getJSONArray("deptid");
					JSONArray userdata = member.getJSONArray("userid");
					
					for (int i = 0; i < rankdata.length(); i++) {
						// Each entry must be a JSON integer for this cast to succeed.
						int userid = (Integer) (rankdata.get(i));
						rankuser.add(userid);
					}
					
					for (int i = 0; i < deptdata.length(); i++) {
						int deptid = (Integer) (deptdata.get(i));
						selectDept.add(deptid);
					}
					
					for (int i = 0; i < userdata.length(); i++) {
						int userid = (Integer) (userdata.get(i));
						selectUser.add(userid);
					}
					
					// Order matters: departments go in first so the user pass can attach users to
					// departments already in detpMap, and counting runs last because it reads
					// rankuser, selectDept and selectUser.
					getDeptTree(deptdata);
					getDeptTreeByUser(userdata);
					getBroadcastReply();
					
					for(DeptInfo deptInfo : rootDeptInfos)
					{
						// Roots are departments (type 0) at level 0 with no parent element.
						DeptElement element  = new DeptElement(deptInfo.getDeptid(), deptInfo.getDeptname(), 0, 0, null);
						result.add(element);
					}
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(ArrayList<DeptElement> result) {
				
				// Runs on the UI thread, so replyList and the adapter are touched only here.
				replyList.addAll(result);
				
				adapter = new BroadcastReplyListAdapter(BroadcastReplyListActivity.this, replyList, detpReplyMap, userReply);
				BroadcastReplyListActivity.this.listView.setAdapter(adapter);
				// The listener is attached only after the adapter exists, because clicks call
				// adapter.notifyDataSetChanged.
				BroadcastReplyListActivity.this.listView.setOnItemClickListener(ReplyItemClick);
			}
		}.execute(reciver);
		
	}
	
	private android.widget.AdapterView.OnItemClickListener ReplyItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The position indexes straight into replyList because the adapter is backed by that
			// same list.
			DeptElement element = replyList.get(position);
			
			//0是部门
			if(element.getElementType() == 0)
			{
				// A true fold flag means the element is currently expanded; it is set after
				// insertion below.
				if(element.isFold())
				{
					removeSearchChildDept(element);
					adapter.notifyDataSetChanged();
				}
				else
				{
					// Children are built once and cached on the element, so later expansions reuse
					// them without new queries.
					ArrayList<DeptElement> elements = element.getChildElement();
					
					if(elements == null)
					{
						elements = new ArrayList<DeptElement>();
						
						
						ArrayList<UserShortInfo> childrenUser = null;
						ArrayList<DeptInfo> childrenDept = null;
						
						// The tree built from the selection takes priority; full organisation data
						// is used only when neither children list is set.
						if(detpMap.containsKey(element.getId()))
						{
							DeptInfo deptInfo = detpMap.get(element.getId());
							
							childrenUser = deptInfo.getChildrenUser();
		    				childrenDept = deptInfo.getChildrenDept();
						}
						
						if(childrenUser == null && childrenDept == null)
						{
							childrenUser = orgDao.getUserInfoByDept(element.getId());
		    				childrenDept = orgDao.getDepts(element.getId(), app.getLoginInfo().getCompanyid());
						}
						

						if(childrenUser != null)
						{
							for(UserShortInfo userinfo : childrenUser)
							{
								// Pinned users are not listed under departments.
								if(!rankuser.contains(userinfo.getUserid()))
								{
									// Users are type 1, one level deeper than the tapped
									// department, with it as parent.
									DeptElement childrenElement = new DeptElement(userinfo.getUserid(), userinfo.getUsername(), 1, (element.getElementLevel() + 1), element);
									childrenElement.setSex(userinfo.getSex());
									elements.add(childrenElement);
								}
							}
						}
						
						
						if(childrenDept != null)
						{
							for(DeptInfo dept : childrenDept)
							{
								DeptElement childrenElement = new DeptElement(dept.getDeptid(), dept.getDeptname(), 0, (element.getElementLevel() + 1), element);
								elements.add(childrenElement);
							}
						}
						
						
						element.setChildElements(elements);
					}
					
					if(elements != null && elements.size() > 0)
					{
						/*排序*/
						BroadcastreplySortUtils.sortContact(elements, userReply);
						
						// Children go right after the tapped row; e.g. a department at position 3
						// with two children puts them at 4 and 5 and pushes later rows down.
						int index = position + 1;
						replyList.addAll(index, elements);
					}
					
					// Marked expanded even when it has no children, so the next tap takes the
					// collapse path, which then removes nothing.
					element.setFold(true);
					
					adapter.notifyDataSetChanged();
				}
			}
			//1是用户
			else if(element.getElementType() == 1)
			{
				// The count is reset and all counts recomputed before leaving, so the list shows
				// updated numbers on return.
				broadcastDAO.resetUnReadCount(broadcastid, element.getId());
				getBroadcastReply();

				Intent intent = new Intent(BroadcastReplyListActivity.this, ChatActivity.class);
	            intent.putExtra("subject", element.getTitle());
	            intent.putExtra("chatid", String.valueOf(element.getId()));
	            intent.putExtra("chattype", 0);
	            startActivity(intent);
	            
	            adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 收起所有子群组
	 * @param parend
	 */
	private void removeSearchChildDept(DeptElement parend)
	{
		// Clearing the fold flag on every descendant while removing it means re-expanding parend
		// shows only its direct children; the cached child lists are kept for reuse.
		parend.setFold(false);
		ArrayList<DeptElement> elements = parend.getChildElement();
		if(elements != null)
		{
			replyList.removeAll(elements);
			for(DeptElement item : elements)
			{
				removeSearchChildDept(item);
			}
		}
	}
	
	/**
	 * Loads each selected department once and links it under its parent. With the parent already
	 * loaded it is appended to the parent's children; otherwise getParentDept loads the missing
	 * ancestors. Example: department 5 whose parent 2 sits at the root, with 2 not yet loaded: 2
	 * is fetched, 5 becomes its child, and 2 is added to rootDeptInfos. Any exception ends the
	 * loop and skips the remaining departments.
	 */
	private void getDeptTree(JSONArray deptdata)
	{
		try
		{
			int deptLen = deptdata.length();
			for (int i = 0; i < deptLen; i++) {
				int deptid = deptdata.getInt(i);
				if (detpMap.containsKey(deptid)) {
					continue;
				}
				DeptInfo deptInfo = orgDao.getDept(deptid);
				detpMap.put(deptid, deptInfo);
				
				int parentid = deptInfo.getParentid();
				//如果父群组不是根
				if (parentid != 0) {
					//如果父群组已经存在，将当前群组添加父群组的字群组列表中
					if (detpMap.containsKey(parentid)) {
						DeptInfo parentDeptInfo = detpMap.get(parentid);
						ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
						if (childenDepts == null) {
							childenDepts = new ArrayList<DeptInfo>();
							parentDeptInfo.setChildrenDept(childenDepts);
						}
						childenDepts.add(deptInfo);
					} 
					//如果父群组不存在
					else {
						DeptInfo parentDeptInfo = getParentDept(deptInfo);

						if (parentDeptInfo != null) 
						{
							rootDeptInfos.add(parentDeptInfo);
						}
					}
				} 
				//如果父群组就是根，直接将群组信息添加到rootDeptInfos中
				else {
					rootDeptInfos.add(deptInfo);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
     * 获取群组树结构
     * 
     * @param userdata
     */
    private void getDeptTreeByUser(JSONArray userdata) {
        // Attaches each non-pinned selected user under every department they belong to, loading
        // and linking any department not yet in detpMap the same way getDeptTree does.
        try {
            int userLen = userdata.length();
            // 循环每个人员信息，将它归属的每个群信息进行归类
            for (int i = 0; i < userLen; i++) {
                int userid = userdata.getInt(i);

                // 置顶人员不添加到部门树中
                if (rankuser.contains(userid)) {
                    continue;
                }

                UserShortInfo userInfo = orgDao.getUserShortInfo(userid);
                int[] deptids = orgDao.getUserDept(userid);
                // A user in several departments is listed under each of them.
                for (Integer deptid : deptids) {
                    DeptInfo deptInfo = null;
                    // 如果群组已经存在，将用户信息添加到群组的人员子列表中
                    if (detpMap.containsKey(deptid)) {
                        deptInfo = detpMap.get(deptid);
                        ArrayList<UserShortInfo> users = deptInfo.getChildrenUser();
                        if (users == null) {
                            users = new ArrayList<UserShortInfo>();

                        }
                        users.add(userInfo);
                        deptInfo.setChildrenUser(users);
                    } else {
                        // 如果群组不存在，创建
                        deptInfo = orgDao.getDept(deptid);
                        ArrayList<UserShortInfo> users = new ArrayList<UserShortInfo>();
                        users.add(userInfo);
                        deptInfo.setChildrenUser(users);

                        // 将群组信息新增到detpMap中
                        detpMap.put(deptid, deptInfo);
                        int parentid = deptInfo.getParentid();
                        // 如果群组的父群组不是根，则进行归类
                        if (parentid != 0) {
                            // 如果父群组存在
                            if (detpMap.containsKey(parentid)) {
                                DeptInfo parentDeptInfo = detpMap.get(parentid);
                                ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
                                if (childenDepts == null) {
                                    childenDepts = new ArrayList<DeptInfo>();
                                    parentDeptInfo.setChildrenDept(childenDepts);
                                }
                                childenDepts.add(deptInfo);
                            } else {
                                // 如果父组织不存在，先获取父组织完整信息
                                DeptInfo parentDeptInfo = getParentDept(deptInfo);

                                if (parentDeptInfo != null) {
                                    rootDeptInfos.add(parentDeptInfo);
                                }
                            }
                        } else {
                            // 如果父组织就是根，则放在rootDeptInfos中
                            rootDeptInfos.add(deptInfo);
                        }
                    }


                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Rebuilds both count maps from scratch. A non-pinned user's replies count toward each of
	 * their departments when the user was selected directly or an ancestor of that department is
	 * selected. Each department total is then added to itself and to every ancestor up to the
	 * root. Example: user 7 with 3 replies in department 5, under 2, under root 0: deptreply is
	 * {5:3}, so detpReplyMap gets 5→3 and 2→3.
	 */
	private void getBroadcastReply()
	{
		detpReplyMap.clear();
		userReply.clear();
		broadcastDAO.getBroadcastUserReplyCount(broadcastid, userReply);
		HashMap<Integer, Integer> deptreply = new HashMap<Integer, Integer>();
		Iterator<Integer> userIterator = userReply.keySet().iterator();
		while(userIterator.hasNext())
		{
			int userid = userIterator.next();
			
			//置顶人员不添加到部门树中
			if(rankuser.contains(userid))continue;
						
			int[] deptids = orgDao.getUserDept(userid);
			for(int deptid : deptids)
			{ 
				boolean flag = false;
				
				if(!selectUser.contains(userid))
				{
					int tmpDeptpd = deptid;
					while(true)
					{
						// Only ancestors are tested, starting from the department's parent; the
						// walk stops at parent id 0.
						int parentDeptid = orgDao.getParentDeptId(tmpDeptpd);
						
						if( selectDept.contains(parentDeptid))
						{
							flag = true;
							break;
						}
						
						if(parentDeptid == 0)
						{
							break;
						}
						else
						{
							tmpDeptpd = parentDeptid;
						}
					}
				}
				else
				{
					flag = true;
				}
				
				if(flag)
				{
					if(deptreply.containsKey(deptid))
					{
						int count = deptreply.get(deptid);
						deptreply.put(deptid, (count + userReply.get(userid)));
					}
					else
					{
						deptreply.put(deptid, userReply.get(userid));
					}
				}
			}
		}
		
		Iterator<Integer> deptIterator = deptreply.keySet().iterator();
		while(deptIterator.hasNext())
		{
			int deptid = deptIterator.next();
			
			int count = deptreply.get(deptid);
			Integer ownCount = detpReplyMap.get(deptid);
			// Adds to any total that descendants processed earlier have already pushed up, since
			// map iteration order is not tree order.
			detpReplyMap.put(deptid, ownCount == null ? count : (ownCount + count));
			
			while(true)
			{
				
				// deptid is reassigned each pass to walk upward; each ancestor gains this
				// department's count.
				int parentDeptid = orgDao.getParentDeptId(deptid);
				if(parentDeptid == 0)break;
				
				if(!detpReplyMap.containsKey(parentDeptid))
				{
					detpReplyMap.put(parentDeptid, count);
				}
				else
				{
					int pCount = detpReplyMap.get(parentDeptid);
					pCount += count;
					detpReplyMap.put(parentDeptid, pCount);
				}
				deptid = parentDeptid;
			}
		}
	}
	
	/*
     * 根据群组实体，获取完整群组树结构
     */
    private DeptInfo getParentDept(DeptInfo deptinfo) {
        // Links deptinfo under its parent. If the parent is already in detpMap it is appended
        // there and null is returned, since the branch hangs off a known node. Otherwise the
        // parent is loaded, stored, given deptinfo as its only child, and the walk recurses upward
        // while the parent id is non-zero. The result is the newly loaded root, or null if the
        // chain joined an already-loaded department.
        DeptInfo parentDept = null;
        // 如果当前群组的父群组已经存在，将当前群组信息新增到父群中
        if (detpMap.containsKey(deptinfo.getParentid())) {
            DeptInfo parentDeptInfo = detpMap.get(deptinfo.getParentid());
            ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
            if (childenDepts == null) {
                childenDepts = new ArrayList<DeptInfo>();
                parentDeptInfo.setChildrenDept(childenDepts);
            }
            childenDepts.add(deptinfo);

        }
        // 如果不存在，获取父群信息，父群的子群信息是当前群的信息
        else {
            parentDept = orgDao.getDept(deptinfo.getParentid());

            detpMap.put(parentDept.getDeptid(), parentDept);

            ArrayList<DeptInfo> childenDepts = new ArrayList<DeptInfo>();
            deptinfo.setParentDept(parentDept);
            childenDepts.add(deptinfo);

            parentDept.setChildrenDept(childenDepts);

            // 在获取父群信息中，如果父群组的父组织不是根，则递归调用返回上级父群信息。
            if (parentDept.getParentid() != 0) {
                parentDept = getParentDept(parentDept);
            }
        }
        return parentDept;
    }	
}
