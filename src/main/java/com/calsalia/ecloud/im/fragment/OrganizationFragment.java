/*
 * Shows the company directory as a flat list that the user drills into like a tree, with a
 * horizontal breadcrumb bar, three tabs and a search box. The list mtreeElements is shared with
 * the list adapter and the status handler, so each view change clears and refills it in place and
 * then notifies the adapter. Tapping a department or a special node replaces the list with that
 * node's children and appends a breadcrumb entry. NaviShrink or a breadcrumb tap trims the
 * breadcrumbs and reloads the level of the entry that is left. The controller must be initialized
 * before initData runs, because building the first level queries it, and search results arrive
 * through onQueryResult and replace the list wholesale.
 */
package com.calsalia.ecloud.im.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SearchActivity;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.component.TouchListView;
import com.calsalia.ecloud.controller.IMOrganizationController;
import com.calsalia.ecloud.controller.MoreController;
import com.calsalia.ecloud.ec.activity.ServiceCodeActivity;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.adapter.OrganizationAdapter;
import com.calsalia.ecloud.im.data.Contact;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.service.AlbumContentObserver;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.MoreScreen;
import com.calsalia.ecloud.ui.OrganizationScreen;
import com.calsalia.ecloud.utils.ContactSortUtils;
import com.calsalia.ecloud.utils.SearchView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment that serves as the screen for both IMOrganizationController and MoreController, and as
 * the listener for list taps, long presses, list touches and its own buttons.
 */
public class OrganizationFragment extends BaseFragment implements MoreScreen,
        OrganizationScreen, AdapterView.OnItemClickListener, View.OnClickListener,
        TouchListView.TouchEventListener, AdapterView.OnItemLongClickListener {

    private View view;
    private ProgressBar loadingProgress; 
    private TextView searchBtn;
    private ImageView cleanSearchBtn;
    private ImageView ivSearchMask;
    private SearchView searchText;
    /**
     * Wraps the same list instance as mtreeElements; onDestroy reaches the list through it before
     * clearing it.
     */
    private SoftReference<ArrayList<DeptElement>> softReference;
    private NaviAdapter naviItemAdapter;
    private RecyclerView naviView;
    private TouchListView deptview; 
    private OrganizationAdapter orgAdapter;
    /**
     * Rows shown by deptview. The adapter and UserStatusHandler hold this same instance, so code
     * clears and refills it instead of assigning a new list. initData is the only place that makes
     * a new one, and it rebuilds both holders right after.
     */
    private ArrayList<DeptElement> mtreeElements; 
    /**
     * Breadcrumb entries, each a map with "ItemName" for the label and "ItemID" for a department
     * id or a negative special id. Index 0 is the root entry built in initData, and every trimming
     * loop stops above it, so size minus one is the drill depth.
     */
    private ArrayList<HashMap<String, Object>> naviItems;   	
    private IMOrganizationController controller;
    private UserStatusHandler userStatusHandler;
    private MoreController moreController;
    private TabLayout orgTabs;
    /**
     * Last tab passed to refreshTabData(Tab); it stays null until a tab is selected.
     */
    private TabLayout.Tab currentTab;
    /**
     * Read and reset in showSearchMask, where true skips showing the mask once.
     */
    private boolean isSwitch;
    /**
     * 定义相册对应的ContentObserver变量
     */
    private AlbumContentObserver albumDownListener;
    private View navigation_layout;
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Rebuilds the screen when the "databasecopyed" extra is 1, 2 or 3, and calls onResume
        // directly so that the frequent-contact and tab reloads run as well. ShowCopyTip is called
        // for every value, including the default 0 when the extra is absent.
        mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int intExtra = intent.getIntExtra("databasecopyed", 0);
                if (intExtra == 1 || intExtra == 3 || intExtra == 2) {
                    initData();
                    onResume();
                }
                ShowCopyTip(intExtra);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
         
    	view = inflater.inflate(R.layout.im_department, container, false);
    	// Created here because both the refresh dialog built in initData and onDestroyView use it.
    	this.moreController = new MoreController(getActivity(),this);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);  
        // The controller must exist and be initialized before initData, since resetTreeElement
        // inside it asks the controller for the first department level.
        this.controller = new IMOrganizationController(this.context, this);    
        this.controller.initialize(this.companyid);
        
        initData();
        
        //注册相册图片静默下载完成监听广播
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);
        // Registered with notifyForDescendants set to true, so changes under sub-URIs of the album
        // URI also reach the observer, which is given albumUpdateHandler.
        context.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
        
        // While login is pending and the copy step is zero or more, the view is built a second
        // time and the tip for that step is shown.
        if(ECloudApp.i().isLoginAndWait && app.dbcopyStep >= 0) {
            initData();
            ShowCopyTip(app.dbcopyStep);
        }
        
        
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
        // After this, mtreeElements is null, which makes the null check in onQueryResult drop any
        // result that arrives late.
        this.mtreeElements=softReference.get();
        this.mtreeElements.clear();
        this.mtreeElements = null;

        this.naviItems.clear();
        this.naviItems = null;
        
        //注销相册图片静默下载完成监听广播
        context.getContentResolver().unregisterContentObserver(albumDownListener);

        this.controller.unbindService();        
    }
    
    /**
     * Binds every view, makes a fresh mtreeElements and naviItems, sets up both adapters and the
     * tabs, then fills the list with the first department level. It runs from onActivityCreated
     * and again on each database-copy broadcast, and each run replaces the lists, the adapters and
     * the status handler.
     */
    private void initData() {
    	
        initHeader(view);
        setTopTitle(R.string.main_lable_dept);
        setTitleRightButtonSrc(R.drawable.refresh_normal);
        
        ImageView top_call_button= (ImageView) view.findViewById(R.id.top_call_button);
        top_call_button.setVisibility(View.VISIBLE);
        top_call_button.setImageResource( R.drawable.refresh);
        top_call_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        // The confirmation text differs when NetworkUtil reports "mobile"; any other
		        // returned string gets the plain confirmation.
		        String str = NetworkUtil.isNetworkAvailable();
		        if (str.equals("mobile")) {
		            builder.setMessage(getActivity().getResources().getString(R.string.confirm_refresh_contact_not_wifi));
		        } else {
		            builder.setMessage(getActivity().getResources().getString(R.string.confirm_refresh_contact));
		        }
		        builder.setPositiveButton(getActivity().getResources().getString(R.string.refresh_contact_ok), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                // Only a confirmed refresh reaches MoreController; the negative button
		                // just closes the dialog.
		                moreController.refreshContacts();
		            }
		        });
		        builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null);
		        builder.show();
			}
		});
        
        // 设置表头右边图标
        setTitleRightButtonSrc(R.drawable.title_scan_icon);
        hiddenBackButton();
        // 联系人变化时为true,后退到通讯表时刷新通讯责,默认开始时为false
        app.SetIsFreqConChanged(false);

        searchBtn = (TextView) view.findViewById(R.id.search_button);
        searchBtn.setOnClickListener(this);
        // Stays disabled until the text watcher sees non-blank input.
        searchBtn.setEnabled(false);
        view.findViewById(R.id.org_header_layout).setOnClickListener(this);

        searchText = (SearchView) view.findViewById(R.id.et_search);
        cleanSearchBtn = (ImageView) view.findViewById(R.id.iv_clear_input);
        ivSearchMask = (ImageView) view.findViewById(R.id.ivSearchMask);
		 
        this.mtreeElements = new ArrayList<DeptElement>();
        softReference = new SoftReference(this.mtreeElements);
        
        //初始化通讯表
		deptview = (TouchListView)view.findViewById(R.id.lv_deptview);
		deptview.setOnItemClickListener(this);
        deptview.setOnItemLongClickListener(this);
        
        navigation_layout = view.findViewById(R.id.navigation_layout);
		naviView = (RecyclerView) view.findViewById(R.id.lv_navigation);
        // Horizontal layout so the breadcrumbs run left to right and can scroll sideways.
        naviView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        naviView.setVerticalScrollBarEnabled(true);
        /**
         * 初始化滚动头条
         */
        this.naviItems = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> map = new HashMap();
        // Language 0 gets the Chinese root label; every other value gets the English one.
        int i = app.GetCurrnetLang();
        if(i == 0)
        {
        	map.put("ItemName", "通讯录");
        }
        else
        {
        	map.put("ItemName", "Cont");
        }
        
    	// The root's ItemID is -1, the same value as the frequent-contacts node. Checks for -1
    	// elsewhere only read index 1, so the root entry is never taken for it.
    	map.put("ItemID", -1);
    	naviItems.add(map);
        
        this.naviItemAdapter = new NaviAdapter(this.context);
        naviView.setAdapter(naviItemAdapter); 
				
		//初始化部门节点及头像图片
		this.orgAdapter = new OrganizationAdapter(context,this.mtreeElements);
        this.deptview.setAdapter(orgAdapter);
        this.deptview.setTouchEventListener(this);
        this.deptview.setSmoothScrollbarEnabled(true);

        initOrgTabs();
        // Must be created after the new list and adapter so that it watches the current instances.
        this.userStatusHandler = new UserStatusHandler(mtreeElements,orgAdapter);
        
        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
        resetTreeElement();
        orgAdapter.notifyDataSetChanged();
        this.deptview.setSelection(0);
        // A touch on the mask hides it, and the keyboard when possible, and is consumed.
        ivSearchMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenSearchMask();
                return true;
            }
        });

        // Clickable but not focusable, so a tap opens SearchActivity instead of raising the
        // keyboard in this field.
        searchText.setClickable(true);
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SearchActivity.class);
                startActivity(intent);
            }
        });

        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
        	// Checks each edit of the search field: a blank field restores the directory, rejected
        	// insertions are cut out, Enter is stripped, and any other non-empty text starts a
        	// search. Calls to setText in here re-enter this callback with the new text.
        	@SuppressLint("ResourceAsColor")
			@Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                // A field holding only a newline is emptied; the re-entered call then takes the
                // blank branch below.
                if(s.toString().equals("\n")){
                	searchText.setText("");
                    return;
                }
                // Blank or whitespace-only text restores the directory view, shows the mask and
                // stops any running search.
                if( s.length()==0
                		||s.toString().trim().length()==0){
                	searchBtn.setEnabled(false);
                	searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                	loadingProgress.setVisibility(View.GONE);
                    cleanSearchBtn.setVisibility(View.GONE);
                    resetTreeElement();

                    showSearchMask();
                	/**
                	 * 未输入值不响应输入法点完成后关闭输入法
                	 * */
                    controller.StopSearch();
                	return;
                }
                
                if (s.length() > 0) {
                    //截取点击回车之前的搜索内容
                    //如果是在数字键盘输入过程中点击输入法回车搜索按钮，则自动去换行符
                    String src = s.toString();
                    // symbol is the newly inserted text. If ConstantModel.isSymbol rejects it, it
                    // is cut out of the field and the cursor is put at start.
                    String symbol = src.substring(start, start + count);
                    // Example: with "ab" in the field, Enter at the end gives src "ab\n", start 2
                    // and count 1, so symbol is "\n" and kept is "ab".
                    String kept = src.substring(0, start) + src.substring(start + count);
                    // A rejected insertion is removed and the cursor goes back to where it
                    // started; the re-entered call then handles the remaining text.
                    if (!ConstantModel.isSymbol(symbol)) {
                        searchText.setText(kept);
                        searchText.setSelection(start);
                        return;
                    }

                    // Enter is removed from the text. If two or more characters remain and login
                    // is not pending, the trimmed text is searched; in the example above, "ab" has
                    // length 2 and is searched.
                    if (symbol.equals("\n")) {
                        searchText.setText(kept);
                        searchText.setSelection(start);
                        
                        if (kept.length() >= 2) {
                        	//如果正在登陆中，则不执行此方法，防止登陆前点击或者后台操作影响登陆后联系人数据
                            if (ECloudApp.i().isLoginAndWait) {
                                return;
                            }
                            cleanSearchBtn.setVisibility(View.INVISIBLE);
                            loadingProgress.setVisibility(View.VISIBLE);
                            controller.search(kept.trim());
                        }
                    }
                }

                // Any non-empty change, not only Enter, starts a search with the field's current
                // trimmed text unless login is pending.
                if (s.length() > 0) {
                	//如果正在登陆中，则不执行此方法，防止登陆前点击或者后台操作影响登陆后联系人数据
                    if (ECloudApp.i().isLoginAndWait) {
                        return;
                    }
                    cleanSearchBtn.setVisibility(View.INVISIBLE);
                    loadingProgress.setVisibility(View.VISIBLE);
                    controller.search(searchText.getText().toString().trim());
                }
                // Non-empty text hides the mask and enables the search button in its active
                // colour.
                if (s.length() > 0) {
                    ivSearchMask.setVisibility(View.GONE);
                    searchBtn.setEnabled(true);
                    searchBtn.setTextColor(getResources().getColor(R.color.search));
                } else if (s.length() == 0) {
                    cleanSearchBtn.setVisibility(View.GONE);
                    resetTreeElement();
                    showSearchMask();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cleanSearchBtn.setOnClickListener(this);
    }

    private void initOrgTabs() {
        // Tabs are matched by their label text in refreshTabData, and they are added in the order
        // mail, contacts, group.
        orgTabs = (TabLayout) view.findViewById(R.id.tl_tab);
        orgTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                refreshTabData(tab);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        orgTabs.removeAllTabs();
        TabLayout.Tab mailTab = orgTabs.newTab();
        mailTab.setText(R.string.org_tab_mail);
        TabLayout.Tab contactsTab = orgTabs.newTab();
        contactsTab.setText(R.string.org_tab_contact);
        TabLayout.Tab groupTab = orgTabs.newTab();
        groupTab.setText(R.string.org_tab_group);
        orgTabs.addTab(mailTab);
        orgTabs.addTab(contactsTab);
        orgTabs.addTab(groupTab);
        orgTabs.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Chooses the list content by comparing the tab's text with string resources, so a tab matches
     * only when its label equals one of them exactly. Every branch except the mail tab ends with
     * the notify at the bottom.
     */
    private void refreshTabData(TabLayout.Tab tab) {
        currentTab=tab;
        // The mail tab restores the top department level; resetTreeElement notifies the adapter
        // itself, so this branch returns early.
        if (tab.getText().toString().equals(getString(R.string.org_tab_mail))) {
            resetTreeElement();
            return;
        } else if (tab.getText().toString().equals(getString(R.string.org_tab_contact))) {
            ArrayList<DeptElement> freqContact = controller.getFavoriteContact(userid);
            mtreeElements.clear();
            // One fixed employee, picked by Const.type_publish, is added to the favourites
            // as a contact element at level 1, but only when the DAO finds it.
            long user_id;
            // Const.type_publish equal to "1" picks the first fixed id; any other value picks the
            // second.
            if(Const.type_publish.equals("1")){
                 user_id = 490000;
            }else{
                 user_id = 528037;
            }

            // Integer.valueOf(user_id + "") turns the long into an int through its decimal string.
            Employee employee = OrganizationDAO.getInstance().getEmployee(Integer.valueOf(user_id+""));
            if(employee!=null){
                // The employee is added as a contact row (type 1) at level 1, before the sort
                // below places it among the favourites.
                DeptElement one = new DeptElement(employee.getUserid(),employee.getUsername(),1,1,null);
                one.setSex(1);
                freqContact.add(one);
            }

            if(freqContact!=null&&freqContact.size()>0) {
                // Favourites are sorted and then passed to ContactSortUtils.popRobotContact before
                // they are shown.
                ContactSortUtils.sortContact(freqContact);
                ContactSortUtils.popRobotContact(freqContact);
                mtreeElements.addAll(freqContact);
            }
        } else if (tab.getText().toString().equals(getString(R.string.org_tab_public))) {
            // This tab only empties the list.
            mtreeElements.clear();
        } else if (tab.getText().toString().equals(getString(R.string.org_tab_group))) {
            // Fixed groups come first, sorted, followed by frequent groups sorted separately, so
            // each block keeps its own order instead of one merged sort.
            ArrayList<DeptElement> groups = controller.getFixGroup(userid);
            mtreeElements.clear();

            if (groups != null && groups.size() > 0) {
                ContactSortUtils.sortContact(groups);
                mtreeElements.addAll(groups);
            }

            ArrayList<DeptElement> freqGroups = controller.getFreqGroup(userid);
            if (freqGroups != null && freqGroups.size() > 0) {
                ContactSortUtils.sortContact(freqGroups);
                mtreeElements.addAll(freqGroups);
            }
        }

        orgAdapter.notifyDataSetChanged();

    }

    /**
     * Recursively removes every loaded descendant of the node from the list and marks each node
     * that has children as unfolded. The child lists stay cached on the nodes, and a node with a
     * null child list is left as it is.
     */
    private void removeChildDept(DeptElement parend){
    	
    	ArrayList<DeptElement> childElements=parend.getChildElement();
    	if(childElements!=null){
    		mtreeElements.removeAll(childElements);
    		
    		for(DeptElement dept:childElements){
    			removeChildDept(dept);
    			}
    		
    		parend.setFold(false);
    		}
    	}
    
    @Override
    public Object getUiScreen(){

        return this.context;
    }
    
    @Override
    public void onQueryResult(ArrayList<DeptElement> elements){
        if(this.mtreeElements != null){

            this.mtreeElements.clear();
            loadingProgress.setVisibility(View.GONE);
            this.mtreeElements.addAll(elements);
            orgAdapter.notifyDataSetChanged();
            this.deptview.setSelection(0);
            this.cleanSearchBtn.setVisibility(View.VISIBLE);
            this.navigation_layout.setVisibility(View.GONE);
        }
    	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

    	if(ECloudApp.i().isLoginAndWait){
    		return;
    	}
        // The position indexes mtreeElements directly, so the list must match the adapter's rows.
        DeptElement element = this.mtreeElements.get(position);
        
        if(element.getElementType() == 0){
        	/**
        	 * 部门点击事件
        	 */
            if (element.getId() > 0){ //部门

                naviView.setVisibility(View.VISIBLE);
                orgTabs.setVisibility(View.GONE);
                //打开或关闭一级部门目录
                 ArrayList<DeptElement> deptElements = element.getChildElement();
                            
                if(deptElements == null){
                	 int level = element.getElementLevel() + 1;
                     deptElements = this.controller.getDeptElement(element.getId(), level, element);
                     element.setChildElements(deptElements);
                	}
               // The list is replaced by the children only; it is not expanded in place under the
               // parent.
               this.mtreeElements.clear();

                if(deptElements != null && deptElements.size() > 0) {
                    ContactSortUtils.sortContact(deptElements);
                    this.mtreeElements.addAll(deptElements);
                }
                
            } else if (element.getId() == -1){ //常用联系人
            	ArrayList<DeptElement> freqContact = controller.getFavoriteContact(userid);
                mtreeElements.clear();
                
                if(freqContact!=null&&freqContact.size()>0) {
                    ContactSortUtils.sortContact(freqContact);
                    ContactSortUtils.popRobotContact(freqContact);
                    mtreeElements.addAll(freqContact);
                }
            } else if (element.getId() == -2){ //常用部门
            	
            	ArrayList<DeptElement> freqDept = controller.getFavoriteDept(userid);
                mtreeElements.clear();
                
                if(freqDept!=null&&freqDept.size()>0) {
                	// Frequent departments are shown in the order the controller returns them,
                	// unsorted.
                	mtreeElements.addAll(freqDept);
                }
            } else if (element.getId() == -3){ //常用群组
            	// Only the level-0 node with id -3 lists frequent groups. Deeper rows with id -3
            	// open a chat of type 1, using the title as subject and the string id as chat id,
            	// and return before any breadcrumb is added.
            	if(element.getElementLevel() == 0){
                	ArrayList<DeptElement> freqGroups = controller.getFreqGroup(userid);
                    mtreeElements.clear();
                    
                    if(freqGroups != null && freqGroups.size() > 0) {
                        ContactSortUtils.sortContact(freqGroups);
                        mtreeElements.addAll(freqGroups);
                    }
            	}else{
            		
                    Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
                    intent.putExtra("subject", element.getTitle());
                    intent.putExtra("chatid", element.getStringid());
                    intent.putExtra("chattype", 1);
                    startActivity(intent);
            	 	return;
            	}
            } else if (element.getId() == -4){ //固定群组
            	
            	// Same pattern as -3: level 0 lists fixed groups, and deeper rows open a chat of
            	// type 2.
            	if(element.getElementLevel() == 0){
                	ArrayList<DeptElement> fixGroups = controller.getFixGroup(userid);
                	mtreeElements.clear();
                    
                    if(fixGroups != null && fixGroups.size() > 0) {
                        ContactSortUtils.sortContact(fixGroups);
                        mtreeElements.addAll(fixGroups);
                    }
            	}else{
            		Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
                    intent.putExtra("subject", element.getTitle());
                    intent.putExtra("chatid", element.getStringid());
                    intent.putExtra("chattype", 2);
                    startActivity(intent);
                    return;
            	}
            }
            
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            String itemName = element.getTitle();
            int len = itemName.length();
            String tmpItemName = "";
            // The loop copies the title one character at a time, and substring(0, length) keeps
            // all of it, so tmpItemName equals the title.
            for(int i=0;i<len;i++){
            	tmpItemName += itemName.substring(i,i+1);
            	}
            tmpItemName = tmpItemName.substring(0,tmpItemName.length());

            map1.put("ItemName", tmpItemName);
	        map1.put("ItemID", element.getId());
	        this.naviItems.add(map1);
            // 在表头显示当前选中的部门名称
            top_title_tv.setText(tmpItemName);
            orgAdapter.notifyDataSetChanged();
            this.deptview.setSelection(0);
            naviItemAdapter.notifyDataSetChanged();

            // Scrolls the breadcrumb bar to the entry just added.
            naviView.getLayoutManager().scrollToPosition(naviItems.size()-1);
            
            // For non-department nodes, the ids of all contact rows in the new list are collected
            // in two passes, first counting and then filling, so the array is exactly sized.
            // Example: 2 departments and 3 contacts give idList of length 3, sent with
            // SetPullStatus(3, ...). Nothing is sent when there are no contacts or no status
            // thread.
            if(element.getId() <= 0){
            	//非部门节点批量入库
            	int userSum = 0;
            	for(DeptElement ele : mtreeElements){
            		if(ele.getElementType() == 1) userSum++;
            	}
            	if(userSum > 0){
	        		int[] idList = new int[userSum];
	        		int index = 0;
	        		for(DeptElement ele : mtreeElements){
		        		if(ele.getElementType() == 1){
		        			idList[index] = ele.getId();
	        				index++;
	        			}
		        	}
	        		if(app.GetStatusThread() != null){
	        			app.GetStatusThread().SetPullStatus(3, idList);
	        		}
            	}
        	}else{
        		//部门节点入库
        		int[] idList = new int[1];
        		// A department sends only its own id, with SetPullStatus(2, ...).
        		idList[0] = element.getId();
        		if(app.GetStatusThread() != null){
        			app.GetStatusThread().SetPullStatus(2, idList);
        		}
        	}
            

        }else if(element.getElementType() == 1){
        	
        	/**
        	 * 点击联系人查看联系人详情;
        	 */
        	Intent intent = new Intent(context,ContactViewActivity.class);
            // Contact rows open ContactViewActivity with the row id as "userid", started from the
            // stored context.
            intent.putExtra("userid", element.getId());
        	context.startActivity(intent);
        	
        } else if(element.getElementType() == 4){

        }
    }
 
    /**
     * Linear search for the first row with the same id. It returns 0 when there is no match or the
     * list is empty, which looks the same as a match at row 0.
     */
    public int getScrollPosition(DeptElement element, ArrayList<DeptElement> mtreeElements) {
        int size = mtreeElements.size() ;

        for (int i = 0; i < size; i++) {
            if (element.getId() == mtreeElements.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * For each folded top-level element other than the given one, gathers its descendants into a
     * fresh list and marks it unfolded. Each match replaces removeElements, so only the
     * descendants gathered for the last match are removed from the list.
     */
    private void removeChildElements(DeptElement element){
    	ArrayList<DeptElement> removeElements = null;
    	for(DeptElement e : mtreeElements){
    		if(e != element && e.getElementLevel() == 0 && e.isFold() == true)
    			removeElements = removeChild(e, new ArrayList<DeptElement>());
    		}
    	if(removeElements != null)
    		mtreeElements.removeAll(removeElements);
    }
    
    /**
     * Depth-first: adds the node's cached children and then theirs to temp, unfolds each node that
     * has children, and returns temp.
     */
    private ArrayList<DeptElement> removeChild(DeptElement element, ArrayList<DeptElement> temp){
    	ArrayList<DeptElement> deptElements = element.getChildElement();
    	if(deptElements != null){
    		temp.addAll(deptElements);
    		for(DeptElement e : deptElements){
    			removeChild(e, temp);
    		}
    		element.setFold(false);
    	}
    	
    	return temp;
    }

    @Override
    public void onClick(View v){
       int ic=v.getId();
        switch (ic) {
            case R.id.iv_clear_input: {
                // Clearing the text also re-enters the text watcher, which takes its blank branch.
                cleanSearchBtn.setVisibility(View.GONE);
                searchText.setText("");
                resetTreeElement();
                showSearchMask();
                // setScrollPosition only moves the indicator; selecting the first tab also sets
                // currentTab. The list itself was restored by resetTreeElement
                // above.
                orgTabs.setScrollPosition(0,0f,true);
                orgTabs.getTabAt(0).select();
                break;
            }
            case R.id.org_header_layout:
                // The header row opens ServiceCodeActivity.
                Intent intent=new Intent(getActivity(), ServiceCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.search_button:
            	// Same login guard as the text watcher; a button press searches the field's
            	// trimmed text.
            	if(ECloudApp.i().isLoginAndWait){
            		return;
            	}
                cleanSearchBtn.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
            	controller.search(searchText.getText().toString().trim());
                break;
            default:
                break;
        }
     }


    /**
     * While login is pending, only the list is cleared and AddFreqContactc runs; breadcrumbs and
     * title stay as they are. Otherwise the list is rebuilt from the departments under parent 0 at
     * level 0, the breadcrumbs are trimmed to the root, the breadcrumb area is shown, the
     * frequent-contact flag is cleared and the title is reset.
     */
    private void resetTreeElement(){

        if (ECloudApp.i().isLoginAndWait){
            if(this.mtreeElements != null){
                  this.mtreeElements.clear();
            }
            AddFreqContactc();
        }else{
            if(this.mtreeElements != null){
                this.mtreeElements.clear();
                ArrayList<DeptElement> firstLayerElements = controller.getDeptElement(0, 0, null);
                if (firstLayerElements == null) {
                    // A null result returns here, leaving the list empty and the breadcrumbs,
                    // breadcrumb area, flag and title unchanged.
                    return;
                }
                if(firstLayerElements != null){
                	for(DeptElement de : firstLayerElements){
                		// The top-level department with id 220810, compared as a decimal string,
                		// is left out of the list.
                		if(String.valueOf(de.getId()).equals("220810")){
                			continue;
            			}
                		this.mtreeElements.add(de);
                		}
                	AddFreqContactc();
                    orgAdapter.notifyDataSetChanged();
                    this.deptview.setSelection(0);

                }
            }
        	
            if(this.naviItems != null){
            	// Removes every entry above index 0; the loop stops at 1, so the root entry stays.
            	for(int i = naviItems.size() - 1; i > 0; i--){
            		this.naviItems.remove(i);
            		}
            	this.naviItemAdapter.notifyDataSetChanged();
            }
            
            this.navigation_layout.setVisibility(View.VISIBLE);
            app.SetIsFreqConChanged(false);
            top_title_tv.setText(R.string.org_tab_mail);
        }



    }
    
    /**
     * Empty body; it is still called after each reset, so anything added here runs each time the
     * top level is restored.
     */
    public void AddFreqContactc(){
    }


	public void release() {
		
	}

	public void restore() {
		
	}

	/**
	 * Static, so it keeps no reference to the fragment, only the list and adapter it was given
	 * when it was built.
	 */
	static private class UserStatusHandler extends Handler{
        private ArrayList<DeptElement> elementList;
        private OrganizationAdapter adapter;
        public UserStatusHandler(ArrayList<DeptElement> elementList, OrganizationAdapter adapter){
            this.elementList=elementList;
            this.adapter=adapter;
        }
        
        @Override
        public void handleMessage(Message msg){
        	 // msg.obj is a map keyed by user id; the int element id is boxed to Integer for
        	 // containsKey. One notify redraws the whole list, so the loop stops at the first
        	 // contact row whose id is in the map.
        	 Map changedUsers=(Map)msg.obj;
        	 int size=elementList.size();
        	 for(int i=0;i<size;i++){
        		 DeptElement tempElement=elementList.get(i);
        		 if(tempElement.getElementType()==1){
            		 if(changedUsers.containsKey(tempElement.getId())){
                		 adapter.notifyDataSetChanged();
                		 break;
                		 }
        			 }
        		
        		 }
        }
    }


    @Override
    public void onListViewTouch(){
        hiddenSearchMask();
    }

    /**
     * The keyboard is hidden only when requestFocus succeeds; the mask is hidden in either case.
     */
    public void hiddenSearchMask(){

        if(searchText != null){

            if (searchText.requestFocus()){
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText
                        .getWindowToken(), 0);

            	}
               
            this.ivSearchMask.setVisibility(View.GONE);
            }
        
       
        }
    
    
    /**
     * The mask fades in only when the field takes focus, isSwitch is false, the mask is currently
     * gone and the field is empty. isSwitch is cleared afterwards, so it suppresses at most one
     * call.
     */
    private void showSearchMask(){

    	
    	if (searchText.requestFocus()&&!isSwitch) {
            if(this.ivSearchMask.getVisibility() == View.GONE && TextUtils.isEmpty(searchText.getText())) {
            	this.ivSearchMask.setVisibility(View.VISIBLE);
                Animation mAnimation = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.search_mask_alpha);
                this.ivSearchMask.startAnimation(mAnimation);
            }
        }
    	isSwitch=false;
    }

    

    
    /**
     * Counts breadcrumb entries beyond the root; 0 when the list is null.
     */
    public int GetNaviLevel(){
        
        if(naviItems != null){
            return naviItems.size()-1;
        }else{
            return 0;
        }
     }

    
    /**
     * Goes back one level. Example: crumbs [root, A(12), B(34)] give index 1 and deptid 12; B is
     * removed, and because index is not 0, openByParentid(12, 1) reloads A's children and the
     * title becomes A. When only the root is left, the tabs return and the breadcrumb bar is
     * hidden.
     */
    public void NaviShrink(){

        if(this.naviItems != null && this.naviItems.size() >= 2){
        	int index = this.naviItems.size() - 2;

        	int deptid = (Integer)this.naviItems.get(index).get("ItemID");

        	this.naviItems.remove(naviItems.size()  - 1);
            if(this.naviItems.size() == 1){          //默认列表显示状态
        		 orgTabs.setVisibility(View.VISIBLE);
                naviView.setVisibility(View.GONE);
        	}
            if (index == 0) {
                naviItemAdapter.notifyDataSetChanged();
                resetTreeElement();

            } else {
                openByParentid(deptid, index);
                String label = (String) this.naviItems.get(this.naviItems.size() - 1)
                        .get("ItemName");
                top_title_tv.setText(label);
            }
        }
     }

    /**
     * Rebuilds the list for the breadcrumb at index level. Ids other than positive ones, -2 and -4
     * match no branch, so the list is cleared and left empty.
     */
    private void openByParentid(int parentid, int level){

        ArrayList<DeptElement> deptElements = null;


        if(parentid > 0){ //部门id

            // A positive id gets a temporary department element with the breadcrumb's name at
            // level level - 1, so its children are fetched at level, the same as when it was first
            // tapped.
            DeptElement element=new DeptElement(parentid, (String)this.naviItems.get(level).get("ItemName"), 0, level-1, null);
            deptElements = this.controller.getDeptElement(parentid, level, element);
            element.setChildElements(deptElements);

        } else if(parentid == -2){ //常用部门

            // Frequent departments and fixed groups reload only when they sit directly under the
            // root (level 1).
            if(level == 1){
                deptElements = this.controller.getFavoriteDept(userid);
            }

        } else if (parentid == -4){ //固定群组

            if(level == 1){
                deptElements = this.controller.getFixGroup(userid);
                if(deptElements != null&&deptElements.size()>0) {
                    ContactSortUtils.sortContact(deptElements);
                }
            }
        }
        
        this.mtreeElements.clear();
        
        if(deptElements != null&&deptElements.size()>0) {
            ContactSortUtils.sortContact(deptElements);
            this.mtreeElements.addAll(deptElements);
        }
        
        naviItemAdapter.notifyDataSetChanged();
        orgAdapter.notifyDataSetChanged();
        this.deptview.setSelection(0);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (ECloudApp.i().isLoginAndWait){
            return;
        }
        orgAdapter.notifyDataSetChanged();
        boolean changed = app.GetIsFreqConChanged();
        // Exactly two crumbs with ItemID -1 at index 1 means the user is one level in, viewing
        // frequent contacts; the list is reloaded and the flag cleared. In any other view the flag
        // stays set.
        if(changed && naviItems.size() == 2){
        	int itemId = (Integer)naviItems.get(1).get("ItemID");
        	if(-1 == itemId){
            	ArrayList<DeptElement> elements = controller.getFavoriteContact(userid);
                mtreeElements.clear();

                if(elements != null&&elements.size()>0) {
                    ContactSortUtils.sortContact(elements);
                    mtreeElements.addAll(elements);
                }
            		
            	orgAdapter.notifyDataSetChanged();
                this.deptview.setSelection(0);
            		
            	app.SetIsFreqConChanged(false);
            	}
        	}

        // Reloads the contacts or group tab when one of them was the last selected.
        refreshTabData();

    }

    @Override
    protected void call() {
       // Passes this class's simple name to toQrActivity from the base fragment.
       toQrActivity(OrganizationFragment.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK){
            int chattype = data.getIntExtra("chattype", 0);
            String chatid = data.getStringExtra("chatid");
            String subject = data.getStringExtra("subject");
            
            Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
            intent.putExtra("subject", subject);
            intent.putExtra("chatid", chatid);
            intent.putExtra("chattype", chattype);
            startActivity(intent);

        }
    }

    /**
     * Inner adapter that reads the fragment's naviItems directly, so after each notify its count
     * and rows reflect the current breadcrumbs.
     */
    class NaviAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    	
        private Context context;
        private LayoutInflater inflater;

        
        public NaviAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          }
 
        
        public Object getItem(int position){
            return naviItems.get(position);
        }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			//获取layou集文件
			View convertView = inflater.inflate(R.layout.im_dept_navinode, parent, false);

			return new NaviViewHolder(convertView);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			HashMap<String, Object> map = naviItems.get(position);

            NaviViewHolder naviViewHolder= (NaviViewHolder) holder;

            // Newlines and spaces are removed only for display; the stored name stays the same.
            String itemName = (String) map.get("ItemName");
            itemName = itemName.replace("\n", "");
            itemName = itemName.replace(" ", "");
            naviViewHolder.item_tv_nav_name.setText(itemName);
            naviViewHolder.item_tv_nav_name.setTextColor(ContextCompat.getColor(context,R.color.org_nav_un_select));
            naviViewHolder.item_iv_next.setVisibility(View.VISIBLE);

            // The last crumb, when it is not the root, is highlighted and loses its arrow; the
            // root alone keeps the normal colour and arrow.
            if (position == naviItems.size() - 1 && position > 0) {
                naviViewHolder.item_iv_next.setVisibility(View.GONE);
                naviViewHolder.item_tv_nav_name.setTextColor(ContextCompat.getColor(context, R.color.org_nav_select));
            }
            // The position is captured at bind time; every breadcrumb change calls
            // notifyDataSetChanged, so rows are rebound with current positions.
            naviViewHolder.item_rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ECloudApp.i().isLoginAndWait) {
                        return;
                    }
                    naviView.setVisibility(View.VISIBLE);
                    orgTabs.setVisibility(View.GONE);
                    if (position == 0) {
                        // A root tap trims to the root, restores the top level and brings back the
                        // tabs; the title then shows the root label.
                        int i = naviItems.size() - 1;
                        for(; i > 0; i--) naviItems.remove(i);
                        naviItemAdapter.notifyDataSetChanged();
                        resetTreeElement();
                        naviView.setVisibility(View.GONE);
                        orgTabs.setVisibility(View.VISIBLE);

                        String label = (String) naviItems.get(naviItems.size() - 1)
                                .get("ItemName");
                        top_title_tv.setText(label);
                    } else {
                        // Example: crumbs [root, A, B, C] and a tap on A (position 1) remove C and
                        // B, then call openByParentid(A's id, 1) and set the title to A. A tap on
                        // the last crumb does nothing.
                        int total = naviItems.size();
                        if (position != total - 1) {
                            for (int i = total - 1; i > position; i--)
                                naviItems.remove(i);

                            int deptid = (Integer) naviItems.get(position)
                                    .get("ItemID");
                            openByParentid(deptid, position);
                            String label = (String) naviItems.get(naviItems.size() - 1)
                                    .get("ItemName");
                            top_title_tv.setText(label);
                        } else {
                            return;
                        }
                    }
                }
            });

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return naviItems.size();
		}

        class NaviViewHolder extends RecyclerView.ViewHolder {
            TextView item_tv_nav_name;
            ImageView item_iv_next;
            RelativeLayout item_rl_root;
            public NaviViewHolder(View itemView) {
                super(itemView);
                item_tv_nav_name = (TextView) itemView.findViewById(R.id.item_tv_nav_name);
                item_iv_next = (ImageView) itemView.findViewById(R.id.item_iv_next);
                item_rl_root = (RelativeLayout) itemView.findViewById(R.id.item_rl_root);
            }
        }

    }

    /**
     * Created when the fragment is constructed; the no-argument Handler binds to that thread's
     * looper, and every message it receives redraws the list.
     */
    private Handler albumUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            orgAdapter.notifyDataSetChanged();
        }
    };

	@Override
    public void setMessageSyncMode(int result){

    }
    
	@Override
    public void notifyUserStatus(Map users){
       
        Message msg=userStatusHandler.obtainMessage();
        msg.obj=users;
        msg.what=0;
        userStatusHandler.sendMessage(msg);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            DeptElement deptElement=this.mtreeElements.get(position);
        if(!String.valueOf(deptElement.getId()).equals("29044")) {
            this.controller.showContextDialog(deptElement);
        }
        
        return true;
    }

    @Override
    public void removeFreqContact(DeptElement elem) {

        // Removes the row from the list only when the view is exactly one level in, on frequent
        // contacts (-1); otherwise the list is left unchanged.
        if(naviItems.size() == 2){
        	
        	if(-1 == (Integer)naviItems.get(1).get("ItemID")){
        		this.mtreeElements.remove(elem);
        		orgAdapter.notifyDataSetChanged();
        	}
        }
    }

    @Override
    public void removeFreqDept(DeptElement elem) {
        // Same as removeFreqContact, for frequent departments (-2).
        if(naviItems.size() == 2){
        	if(-2 == (Integer)naviItems.get(1).get("ItemID")){
        		this.mtreeElements.remove(elem);
        		orgAdapter.notifyDataSetChanged();
        	}
        }
    }

    /**
     * 刷新Tab页数据
     */
    public void refreshTabData() {
        // Only the contacts and group tabs reload; with the mail tab, or before any tab has been
        // selected, the list is left as it is.
        if (currentTab!=null&&(currentTab.getText().equals(getString(R.string.org_tab_contact)) ||
                currentTab.getText().equals(getString(R.string.org_tab_group)))) {//如果第二个或第三个Tab页被选中一次，则后续每次点击都刷新数据。
            refreshTabData(currentTab);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases MoreController's receiver and resources, which were set up in onCreateView.
        moreController.unRegisterReceiver();
        moreController.destroy();

    }

}
