/*
 * Lets the user pick departments, and browse contacts and groups, from an organisation tree shown
 * on a two-page pager. Page 0 browses the tree with a breadcrumb bar and keyword search; page 1
 * runs a rank, work and region filter search. ChatContactSelectController fills contactList,
 * selectDeptElement and the search results, and calls back through ChatContactSelectScreen methods
 * such as onQueryResult, onSearchResult, setCheckAllButton, startChat and submitResult. List
 * checkbox taps arrive through onCheckBoxClick, which keeps the chosen departments in selectDept;
 * bindSelectedView mirrors that map as a chip row and an OK-button count. The OK button hands
 * selectDept to the controller, and its submitResult callback returns JSON to the caller.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.ContactSelectViewPager;
import com.calsalia.ecloud.component.FixedSpeedScroller;
import com.calsalia.ecloud.component.LinearLayoutScroller;
import com.calsalia.ecloud.component.TouchListView;
import com.calsalia.ecloud.component.TouchListView.TouchEventListener;
import com.calsalia.ecloud.controller.ChatContactSelectController;
import com.calsalia.ecloud.im.activity.adapter.ContactSelectPagerAdapter;
import com.calsalia.ecloud.im.activity.adapter.DeptSelectAdapter;
import com.calsalia.ecloud.im.activity.adapter.DeptSelectAdapter.CheckBoxClickListener;
import com.calsalia.ecloud.im.activity.adapter.DeptSelectAdapter.CheckBoxClickListenerNew;
import com.calsalia.ecloud.im.data.Contact;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.model.RegionResult;
import com.calsalia.ecloud.model.UserRank;
import com.calsalia.ecloud.model.UserWork;
import com.calsalia.ecloud.service.AlbumContentObserver;
import com.calsalia.ecloud.ui.ChatContactSelectScreen;
import com.calsalia.ecloud.utils.ContactSortUtils;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Implements the controller's screen interface, one shared click handler for three views, list
 * touch events and the adapter's new-style checkbox callback.
 */
public class DeptSelectActivity extends BaseActivity implements ChatContactSelectScreen,
        OnClickListener, TouchEventListener, CheckBoxClickListenerNew{

	/**
	 * Values for the "origin" intent extra. ORIGIN_CHAT is used when the extra is absent, and
	 * bindSelectedView tests the raw value 4 (ORIGIN_BROADCAST) to hide the chip row.
	 */
	public static final int ORIGIN_SCHEDULE = 1;
	public static final int ORIGIN_CHAT = 2;
	public static final int ORIGIN_FAVORITE = 3;
	public static final int ORIGIN_BROADCAST = 4;
	/**
	 * Returned by getTAG.
	 */
	public static final String TAG = "ContactSelectActivity";
	
    private TouchListView listView;
    private DeptSelectAdapter adapter;
    private ImageView cleanBtn;
    /**
     * The one list shown by listView. The same instance is handed to the adapter and the
     * controller, so it is only cleared and refilled in place, followed by notifyDataSetChanged.
     */
    private ArrayList<DeptElement> contactList;
    /**
     * Nodes opened from the list, newest first, because each one is added at index 0.
     */
    private ArrayList<DeptElement> unfoldNode;
    private Button back2ContactBtn;
    private Button cancelBtn;
    protected TextView searchBtn;
    private ChatContactSelectController controller;
    private Button buttonOK;
    private ArrayList<View> switchList;
    private ContactSelectPagerAdapter viewPagerAdapter;
    private ContactSelectViewPager viewPager;
    /**
     * Read once from the intent in initData; compared with 4 in bindSelectedView.
     */
    private int origin;
    private HorizontalScrollView scrollview;
    private LinearLayout selected_view;
    private ImageView ivSearchMask;
    private EditText searchText;
    private ProgressBar searchProgress;
    /**
     * Checked tree elements shared with the controller. refreshRootElement and refreshSelected
     * keep it holding the highest fully checked node rather than all of its descendants.
     */
    private HashSet<DeptElement> selectDeptElement;
    /**
     * Scroller installed into viewPager by reflection in initData.
     */
    private FixedSpeedScroller mScroller;
    
    private View navigation_layout;
    private RecyclerView naviView;
    private NaviAdapter naviItemAdapter;
    /**
     * Breadcrumb path. Each map holds "ItemName" and "ItemID", and index 0 is the root entry with
     * ItemID -1. NaviAdapter reads this field afresh on every call, so reassigning it is seen by
     * the bar.
     */
    private ArrayList<HashMap<String, Object>> naviItems;
    private TextView titletv;

    // 高级筛选
    private LinearLayoutScroller contentlayout;
    private RelativeLayout resultLayout;
    private LinearLayout searchLayout;
    private ListView searchListView;
    private RelativeLayout expanLayout;
    /**
     * False while the filter form is shown; true after expandOrFlod has scrolled the form away to
     * enlarge the result area.
     */
    private boolean isFold = false;
    private LinearLayout filterButton;
    private ImageView ivExpan;
    private TextView tvRank;
    private TextView tvWork;
    private LinearLayout regionLayout;
    private ArrayList<RegionResult> regions;
    private RegionResult selectRegion;
    private ArrayList<UserRank> ranks;
    /**
     * Parallel to ranks: the name and checked flag at one index belong to the same rank, and both
     * arrays feed the multi-choice dialog in onCreateDialog.
     */
    private String[] rankNameArray;
    private boolean[] rankSelectFlag;
    private ArrayList<UserWork> works;
    /**
     * Parallel to works in the same way as the rank arrays.
     */
    private String[] workNameArray;
    private boolean[] workSelectFlag;
    private DeptSelectAdapter searchAdapter;
    private ArrayList<DeptElement> searchList;

    protected ImageButton checkButton;
    /**
     * Last all-checked state reported by setCheckAllButton. It decides whether checkButton removes
     * all rows or checks them.
     */
    private boolean isAllchose = false;
    private LayoutInflater inflater = null;
    
    private HashMap<Integer, Bitmap> imageCache;
    /**
     * Rounded avatars of person rows (type 1) in the current list, keyed by element id. Rebuilt
     * after each navigation and each album change, and recycled before every rebuild and in
     * onDestroy.
     */
    private HashMap<Integer, Bitmap> nowImageCache;

    private AlbumContentObserver albumDownListener;
    
    /**
     * 0为单选，
     * 1为多选
     */
    private int isOne = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_dept_select);
        initData();
    }
    

    @Override
    protected void onDestroy() {
        // Tears down in this order: controller, then the album observer registered in initData,
        // then both bitmap caches (recycled), then the selection map.
        super.onDestroy();
        controller.onDestroy();
        getContentResolver().unregisterContentObserver(albumDownListener);
        cleanImageCache();
        cleanNowImageCache();
        selectDept.clear();
    }

    private void initData() {

        // Stored in the field for bindSelectedView; the local inflater declared further down
        // shadows it only inside this method.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        imageCache = new HashMap<Integer, Bitmap>();
        nowImageCache = new HashMap<Integer, Bitmap>();
        
        // Check-all button. Its action depends on isAllchose, which the controller sets through
        // setCheckAllButton.
        checkButton = (ImageButton)findViewById(R.id.function_button);
        checkButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(isAllchose)
                    controller.removeAllNowElements(contactList);
                else
                    controller.checkAllNowElements(contactList);
            }
        });
        
        // Visible only while the filter page (pager item 1) is shown. Tapping it returns to item 0
        // and restores the title.
        back2ContactBtn = (Button) findViewById(R.id.back2ContactBtn);
        back2ContactBtn.setVisibility(View.GONE);
        back2ContactBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back2ContactBtn.setVisibility(View.GONE);
                viewPager.setCurrentItem(0);
                titletv.setText(R.string.chat_add_title_lable);

            }
        });
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish() without setResult, so the caller receives RESULT_CANCELED.
                finish();

            }
        });
        titletv = (TextView) findViewById(R.id.titletv);
        titletv.setText(R.string.chat_add_title_lable);
        
        // init view pager
        LayoutInflater inflater = getLayoutInflater();
        // Page 0 is the tree and search view and page 1 the filter view. Their order in switchList
        // is the pager item index later used by setCurrentItem.
        selectView = inflater.inflate(R.layout.im_contact_select_3, null);
        searchView = inflater.inflate(R.layout.im_contact_select_2, null);

        switchList = new ArrayList<View>();
        switchList.add(selectView);
        switchList.add(searchView);

        Intent intent = getIntent();
        origin = intent.getIntExtra("origin", ORIGIN_CHAT);
        int chattype = intent.getIntExtra("chattype", 0);
        String value = intent.getStringExtra("value");

        isOne = intent.getIntExtra("isOne", 0);
        contactList = new ArrayList<DeptElement>();
        unfoldNode = new ArrayList<DeptElement>();
        selectDeptElement = new HashSet<DeptElement>();

        // Created before initView1 and initView2 because both already call the controller
        // (checkStatus, getRank, getWorks).
        controller = new ChatContactSelectController(this, contactList,
        		selectDeptElement, this);
        controller.initialization(origin, chattype, value);

        buttonOK = (Button) findViewById(R.id.btn_ok);
        // Label starts at zero selected. bindSelectedView and the checkbox listener rewrite it
        // with the live count.
        buttonOK.setText(String.format(getResources().getString(R.string.ok_lable), "(0)"));
        buttonOK.setOnClickListener(this);
        
        selected_view = (LinearLayout)findViewById(R.id.contact_selected_view);
        scrollview =  (HorizontalScrollView)findViewById(R.id.hscroll_view);

        // init view
        initView1();// 选择界面
        initView2();// 搜索界面

        viewPager = (ContactSelectViewPager) findViewById(R.id.viewpager);
        viewPagerAdapter = new ContactSelectPagerAdapter(switchList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        
        // Replaces ViewPager's private mScroller field with a FixedSpeedScroller using an
        // accelerating interpolator, so page changes use that scroller. If the reflection fails,
        // the stack trace is printed and the default scroller stays.
        try {
			Field mField ;
			mField = ViewPager.class.getDeclaredField("mScroller");
			
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(viewPager.getContext(),
					new AccelerateInterpolator());
			mField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Changes under CONTENT_URI_ALBUM, including descendant URIs because notifyForDescendants
        // is true, reach albumUpdateHandler. The observer is unregistered in onDestroy.
        albumDownListener  = new AlbumContentObserver(albumUpdateHandler);
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
        
        // A caller may pass a prebuilt breadcrumb path. It replaces the root-only path built in
        // initView1, and when it has more than one entry the last crumb is opened; for example,
        // three entries open entry 2 with openByParentid(id, 2).
        if(intent.hasExtra("navi_items")){
        	
        	naviItems = (ArrayList<HashMap<String, Object>>) intent
    				.getSerializableExtra("navi_items");
            if(naviItems.size() > 1){
            	int positin = naviItems.size() -1;
            	int deptid = (Integer) naviItems.get(positin).get("ItemID");
            	openByParentid(deptid, positin);
            }
        }
    }
    
    /**
     * Returns the live selection map itself.
     */
    public HashMap<Integer, DeptElement> getSelectDept(){
    	return selectDept;
    }

    /**
     * 选择界面
     */
    private View selectView;

    /**
     * 高级筛选界面
     */
    private View searchView;

    /**
     * Builds page 0: the keyword search box with its mask and clear button, the tree list, the
     * filter entry and the breadcrumb bar.
     */
    private void initView1() {
        // 搜索按钮
        searchBtn = (TextView) selectView.findViewById(R.id.search_button);
        // Search stays disabled until the text watcher sees at least two characters.
        searchBtn.setEnabled(false);
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the spinner in place of the clear button, hides the keyboard and asks the
                // controller to search the trimmed text; results come back through onQueryResult.
                cleanBtn.setVisibility(View.INVISIBLE);
                searchProgress.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                controller.searchUser(searchText.getText().toString().trim());
            }
        });
        listView = (TouchListView) selectView.findViewById(R.id.lvContactView);
        adapter = new DeptSelectAdapter(DeptSelectActivity.this, contactList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(contactItemClick);
        // Touches on the list call onListViewTouch, which hides the search mask and the keyboard.
        listView.setTouchEventListener(this);
        // Lets the controller compute the check-all state for the initial list.
        controller.checkStatus(contactList);

        searchText = (EditText) selectView.findViewById(R.id.et_search);
        cleanBtn = (ImageView) selectView.findViewById(R.id.iv_clear_input);
        ivSearchMask = (ImageView) selectView.findViewById(R.id.ivSearchMask);

        searchProgress = (ProgressBar) selectView.findViewById(R.id.loading_progress);

        // A tap on the mask consumes the touch and dismisses both the mask and the keyboard.
        ivSearchMask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenSearchMask();
                return true;
            }
        });
        // Returning false lets the EditText still handle the touch (caret, keyboard) after the
        // mask is shown.
        searchText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone newline is wiped. setText re-enters this watcher with empty text, which
                // the next branch handles.
                if (s.toString().equals("\n")) {
                    searchText.setText("");
                } else if (s.length() == 0 || s.toString().trim().length() == 0) {
                    searchBtn.setEnabled(false);
                    searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                    searchProgress.setVisibility(View.GONE);
                    cleanBtn.setVisibility(View.GONE);
                    navigation_layout.setVisibility(View.VISIBLE);
                    onNaviItemClick(0);
                    showSearchMask();
                    controller.StopSearch();
                } else {
                    if(s.length() >0){
                        String sText = s.toString();
                        // str is the newly inserted text. When ConstantModel.isSymbol rejects
                        // it, it is cut out of the field and the caret is put where it was.
                        String str = sText.substring(start, start + count);
                        String kept = sText.substring(0, start) + sText.substring(start + count);
                        if(!ConstantModel.isSymbol(str)){
                            // setText re-enters onTextChanged with the shortened text, so the
                            // return stops this call from acting further on the stale s.
                            searchText.setText(kept);
                            searchText.setSelection(start);
                            
                            return;
                        }else{
                            // A newline that isSymbol accepts is the Enter key. It is cut out like
                            // a rejected character, and when at least two characters remain the
                            // same search as the search button runs; for example, Enter after "ab"
                            // gives kept "ab" and searches "ab".
                            if(str.equals("\n") ){
                                searchText.setText(kept);
                                searchText.setSelection(start);
                                if(kept.length() >= 2)
                                {
                                    cleanBtn.setVisibility(View.INVISIBLE);
                                    searchProgress.setVisibility(View.VISIBLE);

                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                                    controller.searchUser(kept.trim());
                                }
                            }
                        }
                        // Exactly one character keeps the tree view: search disabled, clear button
                        // shown, path reset to root and search stopped.
                        if (searchText.getText().length() == 1) {
                            searchBtn.setEnabled(false);
                            searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                            searchProgress.setVisibility(View.GONE);
                            cleanBtn.setVisibility(View.VISIBLE);
                            navigation_layout.setVisibility(View.VISIBLE);
                            onNaviItemClick(0);
                            showSearchMask();
                            controller.StopSearch();
                            return;
                        }
                    }
                    
                    // Two or more characters hide the mask and enable the search button. The
                    // search itself runs only on a button press or on Enter.
                    if (s.length() > 1) {
                        ivSearchMask.setVisibility(View.GONE);
                        searchBtn.setEnabled(true);
                        searchBtn.setTextColor(getResources().getColor(R.color.search));
                    } else if(s.length() ==0){
                        searchBtn.setEnabled(false);
                        searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                        controller.StopSearch();
                        cleanBtn.setVisibility(View.GONE);
                        showSearchMask();
                        
                        contactList.clear();
                        contactList.addAll(controller.getInitializeList());
                        adapter.notifyDataSetChanged();
                        controller.checkStatus(contactList);
                        //清空路径
                        if(naviItems != null){
                            for(int i=naviItems.size() - 1;i >0 ;i--){
                                naviItems.remove(i);
                            }
                            naviItemAdapter.notifyDataSetChanged();
                        }
                        navigation_layout.setVisibility(View.VISIBLE);
                    }else{
                        searchBtn.setEnabled(false);
                        searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                    }
                    
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // cleanBtn, filterButton and buttonOK all share this activity's onClick, which branches on
        // the view id.
        cleanBtn.setOnClickListener(this);

        // 高级筛选
        filterButton = (LinearLayout)selectView.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(this);

        navigation_layout = selectView.findViewById(R.id.navigation_layout);
        naviView = (RecyclerView) selectView.findViewById(R.id.lv_navigation);
        naviView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        naviView.setVerticalScrollBarEnabled(true);
        naviItems = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The root crumb's name depends on GetCurrnetLang(): 0 gives the Chinese label and any
        // other value the English one.
        if(app.GetCurrnetLang()==0){
            map.put("ItemName", "通讯录");
        }else{
            map.put("ItemName", "Cont");
        }
        // Both onNaviItemClick and the crumb click handle index 0 by reloading the root list, so
        // this ItemID is never passed to openByParentid.
        map.put("ItemID", -1);
        naviItems.add(map);
        naviItemAdapter = new NaviAdapter(this);
        naviView.setAdapter(naviItemAdapter);
    }

    /**
     * 高级筛选界面
     */
    private void initView2() {

        contentlayout = (LinearLayoutScroller) searchView.findViewById(R.id.contentlayout);
        searchLayout = (LinearLayout) searchView.findViewById(R.id.search_layout);
        resultLayout = (RelativeLayout) searchView.findViewById(R.id.result_layout);
        tvRank = (TextView) searchView.findViewById(R.id.tv_rank);
        tvWork = (TextView) searchView.findViewById(R.id.tv_work);
        ivExpan = (ImageView) searchView.findViewById(R.id.ivExpan);
        expanLayout = (RelativeLayout) searchView.findViewById(R.id.expan_layout);

        regionLayout = (LinearLayout) searchView.findViewById(R.id.region_list_layout);

        searchListView = (ListView) searchView.findViewById(R.id.searchListView);
        searchList = new ArrayList<DeptElement>();
        searchAdapter = new DeptSelectAdapter(DeptSelectActivity.this, searchList, this);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(searchViewItemClick);

        ranks = controller.getRank(companyid);
        rankNameArray = new String[ranks.size()];
        rankSelectFlag = new boolean[ranks.size()];
        // Every flag starts false, so the dialogs first open with nothing ticked.
        for (int i = 0; i < ranks.size(); i++) {
            rankNameArray[i] = ranks.get(i).getRankname();
            rankSelectFlag[i] = false;
        }
        works = controller.getWorks(companyid);
        workNameArray = new String[works.size()];
        workSelectFlag = new boolean[works.size()];
        for (int i = 0; i < works.size(); i++) {
            workNameArray[i] = works.get(i).getWorkname();
            workSelectFlag[i] = false;
        }

        // Regions picked through RegionSelectActivity, in the same order as their labels;
        // search_click reads them.
        regions = new ArrayList<RegionResult>();
    }

    /**
     * 联系人列表监听
     */
    private OnItemClickListener contactItemClick = new OnItemClickListener() {
        // Drills into the tapped row: replaces contactList with its children and pushes a
        // breadcrumb. A row whose hide type makes app.isNoSession true only shows an information
        // dialog.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final DeptElement element = contactList.get(position);
            if(app.isNoSession(element.getHideType())){
                AlertDialog.Builder dialog = new AlertDialog.Builder(DeptSelectActivity.this);
                dialog.setTitle(getResources().getString(R.string.hint));
                dialog.setMessage(element.getTitle() + getResources().getString(R.string.setting_msg_mask));
                dialog.setCancelable(false);
                dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }
            // Types 1 and 4 do nothing on tap; AddFreqContactc creates its section header rows
            // with type 4.
            if (element.getElementType() != 1 && element.getElementType() != 4) {
                // Positive ids are tree nodes whose children are fetched once and cached on the
                // element with setChildElements. Type 0 loads and filters the next level (level +
                // 1), type 2 loads recent groups and type 3 recent contacts.
                if (element.getId() > 0) {// 部门
                    ArrayList<DeptElement> elements = element.getChildElement();
                    if (elements == null || elements.size() == 0) {
                        if (element.getElementType() == 0) {
                            int level = element.getElementLevel() + 1;
                            elements = controller.getDeptElement(element.getId(), level, element);
                            elements = controller.filterContactList(elements);
                            element.setChildElements(elements);
                        } else if(element.getElementType() == 2) {
                            elements = controller.getRecentGroups();
                            element.setChildElements(elements);
                        } else if(element.getElementType() == 3) {
                            elements = controller.getRecentContacts();
                            element.setChildElements(elements);
                        }
                    }
                    // With no children the toast is shown and both the list and the path stay as
                    // they were.
                    if (elements == null || elements.size() <= 0) {
                        Toast.makeText(DeptSelectActivity.this, "没有子部门了", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    contactList.clear();
                    if(elements != null && elements.size() > 0){
                    	ContactSortUtils.sortContact(elements);
                        contactList.addAll(elements);
                    }
                } else if (element.getId() == -1) {// 常用联系人
                    ArrayList<DeptElement> elements = controller.getFavoriteContact(userid);
                    contactList.clear();
                    if(elements != null && elements.size() > 0){
                    	ContactSortUtils.sortContact(elements);
                    	contactList.addAll(elements);
                    }
                } else if (element.getId() == -2) {// 常用部门
                    ArrayList<DeptElement> elements = controller.getFavoriteDept(userid);
                    contactList.clear();
                    if(elements != null && elements.size() > 0){
                    	contactList.addAll(elements);
                    }
                }else if(element.getId() == -3) {//常用讨论组
                    // A row with id -3 and a non-zero level opens ChatActivity with chat type 1
                    // instead of expanding; the -4 case below does the same with chat type 2.
                    if(element.getElementLevel()!=0){
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("subject", element.getTitle());
                        intent.putExtra("chatid", element.getStringid());
                        intent.putExtra("chattype", 1);
                        startActivity(intent);
                        return;
                    }
                    ArrayList<DeptElement> elements = controller.getFreqGroup(userid);
                    contactList.clear();
                    if (elements != null && elements.size() > 0) {
                    	ContactSortUtils.sortContact(elements);
                        contactList.addAll(elements);
                    }
                }else if(element.getId() == -4){//龙信群
                    if(element.getElementLevel()!=0){
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("subject", element.getTitle());
                        intent.putExtra("chatid", element.getStringid());
                        intent.putExtra("chattype", 2);
                        startActivity(intent);
                        return;
                    }
                    ArrayList<DeptElement> elements = controller.getFixGroup(userid);
                    contactList.clear();
                    if(elements != null && elements.size() > 0){
                    	ContactSortUtils.sortContact(elements);
                    	contactList.addAll(elements);
                    }
                }

                // The crumb and the title use at most the first four characters of the title: a
                // six-character title becomes its first four characters, and a three-character
                // title is kept whole.
                HashMap<String, Object> map = new HashMap<String, Object>();
                String title = element.getTitle();
                int len = title.length() > 4 ? 4 : title.length();
                String tmp = "";
                for (int i = 0; i < len; i++){
                	tmp += title.substring (i,i+1);
                }
                tmp = tmp.substring(0, tmp.length());
                map.put("ItemName", tmp);
                map.put("ItemID", element.getId());
                naviItems.add(map);
                titletv.setText(tmp);
                element.setFold(true);
                // The newest opened node goes to the front of unfoldNode.
                unfoldNode.add(0, element);
                adapter.notifyDataSetChanged();
                naviItemAdapter.notifyDataSetChanged();
                // checkStatus recomputes the check-all state for the new list.
                controller.checkStatus(contactList);
                
                // Rebuilds nowImageCache for person rows (type 1). Each album bitmap read through
                // FileHelper.readUserAlbum is given rounded corners of radius 10 and keyed by id;
                // rows without an image are skipped.
                cleanNowImageCache();
                
                for(DeptElement dept : contactList){
                	if(dept.getElementType() == 1){
                		 Bitmap bitmap = FileHelper.readUserAlbum(dept.getId(), 90, 120, 1);
                         if (bitmap != null) {
                             bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                             nowImageCache.put(dept.getId(), bitmap);
                         }
                	}
                }
            }
        }
    };

    /**
     * Collapses a node recursively: clears its fold flag, drops it from unfoldNode and removes
     * every descendant from contactList.
     */
    private void removeChildDept(DeptElement parend) {
        parend.setFold(false);
        unfoldNode.remove(parend);
        ArrayList<DeptElement> elements = parend.getChildElement();
        if (elements != null) {
            contactList.removeAll(elements);
            for (DeptElement item : elements) {
                removeChildDept(item);
            }
        }
    }

    /**
     * In the filter results, departments (type 0) expand and collapse in place and persons (type
     * 1) toggle their selection.
     */
    private OnItemClickListener searchViewItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final DeptElement element = searchList.get(position);
            if(app.isNoSession(element.getHideType())){
                AlertDialog.Builder dialog = new AlertDialog.Builder(DeptSelectActivity.this);
                dialog.setTitle(getResources().getString(R.string.hint));
                dialog.setMessage(element.getTitle() + getResources().getString(R.string.setting_msg_mask));
                dialog.setCancelable(false);
                dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }
            if (element.getElementType() == 0) {// 部门
                if (element.isFold()) {
                    removeSearchChildDept(element);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    ArrayList<DeptElement> elements = element.getChildElement();
                    if (elements != null && elements.size() > 0) {
                    	ContactSortUtils.sortContact(elements);
                        // Children are inserted right after the tapped row; a department at
                        // position 2 with three children puts them at positions 3 to 5.
                        searchList.addAll(position + 1, elements);
                    }
                    element.setFold(true);
                    searchAdapter.notifyDataSetChanged();
                }
            } else if (element.getElementType() == 1) {// 人
                // The true argument goes to the controller's select and remove calls. Unchecking
                // also clears any checked ancestors through refreshSearchRootElement.
                if (element.isChecked()) {
                    controller.removeAllChildElement(element, true);
                    element.setChecked(false);
                    refreshSearchRootElement(element);
                } else {
                    controller.selectAllChildElement(element, true);
                    element.setChecked(true);
                }
                bindSelectedView(true);
                searchAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Removes all descendants of parend from searchList, depth first, clearing each fold flag on
     * the way.
     */
    private void removeSearchChildDept(DeptElement parend) {
        parend.setFold(false);
        ArrayList<DeptElement> elements = parend.getChildElement();
        if (elements != null) {
            searchList.removeAll(elements);
            for (DeptElement item : elements) {
                removeSearchChildDept(item);
            }
        }
    }

    /**
     * Unchecks the chain of checked ancestors, starting with the top-most because the recursive
     * call comes before setChecked. It stops at the first parent that is not checked.
     */
    private void refreshSearchRootElement(DeptElement element) {
        DeptElement parentElement = element.getParentElement();
        if (parentElement != null && parentElement.isChecked()) {
            refreshSearchRootElement(parentElement);
            parentElement.setChecked(false);
        }
    }

    /**
     * Rolls selection upward. When every child of the parent is in selectDeptElement, the children
     * are replaced by the parent, which is marked checked, and the test repeats one level higher;
     * for example, with parent P over A and B and A already selected, selecting B turns {A, B}
     * into {P}.
     */
    private void refreshRootElement(DeptElement element) {
        DeptElement parentElement = element.getParentElement();
        if (parentElement != null) {
            ArrayList<DeptElement> childDeptElements = parentElement.getChildElement();
            if (selectDeptElement.containsAll(childDeptElements)) {
                parentElement.setChecked(true);
                selectDeptElement.removeAll(childDeptElements);
                selectDeptElement.add(parentElement);
                refreshRootElement(parentElement);
            }
        }
    }

    /**
     * Keeps selectDeptElement minimal. Checking removes checked descendants, since the checked
     * node covers them. Unchecking under a checked parent removes and unchecks that parent, adds
     * the element's siblings instead and repeats upward; for example, with P checked over A, B and
     * C, unchecking B leaves {A, C}.
     */
    private void refreshSelected(DeptElement element, boolean isChecked) {
        if (isChecked) {
            ArrayList<DeptElement> childDeptElements = element.getChildElement();
            if (childDeptElements != null) {
                for (DeptElement child : childDeptElements) {
                    if (child.isChecked()) {
                        selectDeptElement.remove(child);
                        refreshSelected(child, isChecked);
                    }
                }
            }
        } else {
            DeptElement parentElement = element.getParentElement();
            if (parentElement != null && parentElement.isChecked()) {
                selectDeptElement.remove(parentElement);
                parentElement.setChecked(false);

                ArrayList<DeptElement> childDeptElements = parentElement.getChildElement();
                if (childDeptElements != null) {
                    for (DeptElement child : childDeptElements) {
                        if (!child.equals(element)) {
                            selectDeptElement.add(child);
                        }
                    }
                }
                refreshSelected(parentElement, isChecked);
            }
        }
    }

    /**
     * Click handler for one chip in the selected row. key is that chip's selectDept map key, which
     * is the element id.
     */
    class MemberRemoveListener implements OnClickListener {
        private int key;
        public MemberRemoveListener(int key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            // Removes the key from the controller's selection, then redraws the list, the chips
            // (without scrolling) and the check-all state.
            controller.getSelectContacts().remove(Integer.valueOf(key));
            adapter.notifyDataSetChanged();
            bindSelectedView(false);
            controller.checkStatus(contactList);
        }
    }

    /**
     * Filled through onCheckBoxClick and keyed by element id. It drives the chip row, the OK count
     * and the result passed to submitSelectDept.
     */
    HashMap<Integer,DeptElement> selectDept = new HashMap<Integer, DeptElement>();//已选择的部门

    @SuppressLint("InflateParams")
    private void bindSelectedView(boolean isScroll){
        selected_view.removeAllViews();
        // Origin 4 (ORIGIN_BROADCAST) skips the chips but still updates the count below.
        if(origin == 4){//如果是群发通知，不需要显示已选择区域
            
        }else{
            Iterator<Entry<Integer, DeptElement>> it = selectDept.entrySet().iterator();
            while(it.hasNext()){
                View rl = inflater.inflate(R.layout.im_dept_select_item, null);
                TextView text = (TextView)rl.findViewById(R.id.tv_dept_name);
                Entry<Integer, DeptElement> item = it.next();
                text.setText(item.getValue().getTitle());
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                para.gravity = Gravity.CENTER_VERTICAL;
                rl.setLayoutParams(para);
                
                rl.setOnClickListener(new MemberRemoveListener(item.getKey()));
                selected_view.addView(rl);
            }
            if(isScroll){
                // Posted so the scroll runs after the new chips are laid out, bringing the right
                // end into view.
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        }
        buttonOK.setText(String.format(getResources().getString(R.string.ok_lable), "("+(selectDept.size()) + ")"));
    }
    

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void onQueryResult(ArrayList<DeptElement> result) {
        if (contactList != null) {
            contactList.clear();
            contactList.addAll(result);
            cleanBtn.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            controller.checkStatus(contactList);
            
            navigation_layout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_clear_input) {
            cleanBtn.setVisibility(View.GONE);
            searchText.setText("");
            contactList.clear();
            contactList.addAll(controller.getInitializeList());
            adapter.notifyDataSetChanged();
            navigation_layout.setVisibility(View.VISIBLE);
            controller.checkStatus(contactList);
        } else if (v.getId() == R.id.filter_button) {
            // With an empty query the mask is dismissed before the page changes.
            if (TextUtils.isEmpty(searchText.getText())) {
                hiddenSearchMask();
            }
            viewPager.setCurrentItem(1);
            back2ContactBtn.setVisibility(View.VISIBLE);
            titletv.setText(getResources().getString(R.string.high_search));
        } else{
            controller.submitSelectDept(selectDept);
        }
    }

    public void expand_Click(View view) {
        expandOrFlod();
    }

    /**
     * Toggles the filter form. The first tap scrolls the form up by the smaller of the form height
     * and the page height, each minus the expand bar, and sizes the results to the content height
     * minus the bar; for example, with form 400, bar 60 and page 1000 it scrolls by 340.
     */
    private void expandOrFlod() {

        if (!isFold) {
            int maxHeight = searchView.getMeasuredHeight() - expanLayout.getMeasuredHeight();

            int scrollHeight = searchLayout.getMeasuredHeight() - expanLayout.getMeasuredHeight();


            ViewGroup.LayoutParams layoutParams = resultLayout.getLayoutParams();
            layoutParams.height = contentlayout.getMeasuredHeight() - expanLayout.getMeasuredHeight();
            resultLayout.setLayoutParams(layoutParams);

            if (scrollHeight < maxHeight) {
                contentlayout.smoothScrollTo(0, scrollHeight);
            } else {
                contentlayout.smoothScrollTo(0, maxHeight);
            }
            isFold = true;
            ivExpan.setImageResource(R.drawable.im_contact_select_fold);
        } else {
            // The second tap sizes the results to the content height minus the form plus the bar,
            // then scrolls back to 0.
            ViewGroup.LayoutParams layoutParams = resultLayout.getLayoutParams();
            layoutParams.height = contentlayout.getMeasuredHeight() - searchLayout.getMeasuredHeight()
                    + expanLayout.getMeasuredHeight();
            resultLayout.setLayoutParams(layoutParams);
            contentlayout.smoothScrollTo(0, 0);
            isFold = false;
            ivExpan.setImageResource(R.drawable.im_contact_select_expan);
        }
    }

    @Override
    public void onListViewTouch() {
        hiddenSearchMask();
    }

    @Override
    public void startChat(int chattype, String groupid, String subject) {
        Intent intent = new Intent();
        intent.putExtra("subject", subject);
        intent.putExtra("chattype", chattype);
        intent.putExtra("chatid", groupid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void submitResult(String jsonData) {
        Intent intent = new Intent();
        intent.putExtra("data", jsonData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
            builder3.setTitle(getResources().getString(R.string.setting_level));
            builder3.setMultiChoiceItems(rankNameArray, rankSelectFlag, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Each tick is written straight into rankSelectFlag, so it persists even if
                    // the dialog is dismissed without OK.
                    rankSelectFlag[which] = isChecked;
                }
            });
            builder3.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Joins the ticked names with commas and drops the leading one: flags true,
                    // false, true over A, B, C give ",A,C" and then "A,C". With nothing ticked the
                    // field is set to an empty string.
                    String results = "";
                    for (int i = 0; i < rankSelectFlag.length; i++) {
                        if (rankSelectFlag[i])
                            results += "," + rankNameArray[i];
                    }
                    if (results.length() > 1) {
                        tvRank.setText(results.substring(1));
                    } else {
                        tvRank.setText(results);
                    }
                    search_click();
                }
            });
            dialog = builder3.create();
            break;
        case 2:
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setTitle(getResources().getString(R.string.setting_event));
            builder2.setMultiChoiceItems(workNameArray, workSelectFlag, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Each tick is written straight into workSelectFlag, as for ranks.
                    workSelectFlag[which] = isChecked;
                }
            });
            builder2.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String results = "";
                    for (int i = 0; i < workSelectFlag.length; i++) {
                        if (workSelectFlag[i])
                            results += "," + workNameArray[i];
                    }
                    if (results.length() > 1) {
                        tvWork.setText(results.substring(1));
                    } else {
                        tvWork.setText(results);
                    }
                    search_click();
                }
            });
            dialog = builder2.create();
            break;
        default:
            break;
        }
        return dialog;
    }

    public void select_rank(View view) {
        showDialog(1);
    }

    public void select_work(View view) {
        showDialog(2);
    }

    /**
     * Clearing selectRegion makes onActivityResult append a new region label instead of replacing
     * one.
     */
    public void select_region(View view) {
        selectRegion = null;
        Intent intent = new Intent(this, RegionSelectActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            RegionResult region = (RegionResult) intent.getSerializableExtra("region");
            View view = null;
            if (selectRegion != null) {
                view = regionLayout.findViewWithTag(selectRegion);
                int index = regions.indexOf(selectRegion);
                regions.add(index, region);
                regions.remove(selectRegion);
            } else {
                view = getLayoutInflater().inflate(R.layout.im_region_select_label, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.destination_30));
                params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.destination_5));
                view.setLayoutParams(params);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DeptSelectActivity.this, RegionSelectActivity.class);
                        RegionResult region = (RegionResult) v.getTag();
                        // Remembering the tapped region makes the next result replace it in place.
                        selectRegion = region;
                        intent.putExtra("region", region);
                        startActivityForResult(intent, 0);
                    }
                });

                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                // The delete icon carries its label view as tag and the label carries its
                // RegionResult, so a delete can find both.
                ivDelete.setTag(view);
                ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View parantView = (View) v.getTag();
                        RegionResult region = (RegionResult) parantView.getTag();
                        regions.remove(region);
                        regionLayout.removeView(parantView);

                    }
                });
                // New labels go at the end of both regionLayout and regions, keeping the two in
                // the same order.
                regionLayout.addView(view);
                regions.add(region);
            }
            view.setTag(region);
            TextView tvLable = (TextView) view.findViewById(R.id.tv_region);
            tvLable.setText(region.getResult());

            search_click();
        }
    }

    /**
     * Builds comma-prefixed id lists from the ticked ranks and works, and from each region's most
     * specific choice: its cities if any, else a non-zero state, else a non-zero country. For
     * example, ticked ranks with ids 3 and 5 give ",3,5", and the leading commas go to the
     * controller as they are. When all three lists are empty only a toast is shown.
     */
    private void search_click() {
        String rankid = "";
        for (int i = 0; i < rankSelectFlag.length; i++) {
            if (rankSelectFlag[i])
                rankid += "," + ranks.get(i).getRankid();
        }

        String workid = "";
        for (int i = 0; i < workSelectFlag.length; i++) {
            if (workSelectFlag[i])
                workid += "," + works.get(i).getWorkid();
        }

        String regionid = "";
        for (int i = 0; i < regions.size(); i++) {
            RegionResult region = regions.get(i);
            if (region.getSelectCity() != null && region.getSelectCity().size() > 0) {
                for (Integer item : region.getSelectCity()) {

                    regionid += "," + String.valueOf(item);
                }
            } else if (region.getSelectState() != 0) {
                regionid += "," + region.getSelectState();
            } else if (region.getSelectCountry() != 0) {

                regionid += "," + region.getSelectCountry();
            }
        }
        if (TextUtils.isEmpty(rankid) && TextUtils.isEmpty(workid) && TextUtils.isEmpty(regionid)) {
            Toast.makeText(this, "请选择筛选条件", Toast.LENGTH_SHORT).show();
        } else {
            controller.searchUser(rankid, workid, regionid);
        }
    }

    @Override
    public void onSearchResult(ArrayList<DeptElement> result) {
        searchList.clear();
        if (result.size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.search_contacts_result_null), Toast.LENGTH_SHORT).show();
        } else {
            searchList.addAll(result);
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void setContactSelected(DeptElement deptElement, boolean isSeleced) {
    }

    @Override
    public void setSearchContactSelected(DeptElement deptElement, boolean isSeleced) {
        searchCheckBoxClick.onCheckBoxClick(deptElement, isSeleced);
    }

    /**
     * Clears focus and hides the keyboard only if the field could take focus first, then hides the
     * mask.
     */
    private void hiddenSearchMask() {
        if (searchText != null) {
            if (searchText.requestFocus()) {
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
            ivSearchMask.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the mask with its fade animation only when the field takes focus, the mask is hidden
     * and the text is empty.
     */
    private void showSearchMask() {
        if (searchText.requestFocus() && ivSearchMask.getVisibility() == View.GONE) {
            if (TextUtils.isEmpty(searchText.getText())) {
                ivSearchMask.setVisibility(View.VISIBLE);
                Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.search_mask_alpha);
                ivSearchMask.startAnimation(mAnimation);
            }
        }
    }

    @Override
    public void setContactSelected(final ArrayList<DeptElement> deptList, final boolean isSeleced) {
    }

    /**
     * Shortens titles that start with certain prefixes to fixed labels, then appends two section
     * header rows (type 4) and the four entries with ids -1 to -4 that contactItemClick and
     * openByParentid handle. Labels follow GetCurrnetLang(), and every row then gets
     * setShowUserDept(false).
     */
    public void AddFreqContactc(){
        for(int i=0;i<contactList.size();i++){
            if(contactList.get(i).getTitle().startsWith("示例一号公司")){
                contactList.get(i).setTitle("集团");
            }else if(contactList.get(i).getTitle().startsWith("示例二号公司")){
                contactList.get(i).setTitle("商业地产");
            }else if(contactList.get(i).getTitle().startsWith("示例三号公司")){
                contactList.get(i).setTitle("文化集团");
            }
        }
        if(app.GetCurrnetLang()==0){
           DeptElement element = new DeptElement(0,"",4, 0, null);
           contactList.add(element);
           contactList.add(new DeptElement(-1,"常用联系人",0, 0, null));
           contactList.add(new DeptElement(-2,"常用部门",0, 0, null));
           DeptElement element1 = new DeptElement(0,"选择群组直接发起会话",4, 0, null);
           contactList.add(element1);
           contactList.add(new DeptElement(-3,"常用讨论组",0, 0, null));
           contactList.add(new DeptElement(-4,"龙信群",0, 0, null));
        }else{
            DeptElement element = new DeptElement(0,"",4, 0, null);
            contactList.add(element);
            contactList.add(new DeptElement(-1,"Frequent contact",0, 0, null));
            contactList.add(new DeptElement(-2,"Frequent contact Dept.",0, 0, null));
            DeptElement element1 = new DeptElement(0,"Choose a group to start chat directly",4, 0, null);
            contactList.add(element1);
            contactList.add(new DeptElement(-3,"My groups",0, 0, null));
            contactList.add(new DeptElement(-4,"Fixed groups",0, 0, null));
        }
        for ( DeptElement element: contactList){
            element.setShowUserDept(false);
        }
    }

    /**
     * Breadcrumb navigation. Index 0 drops every crumb after the root and reloads the controller's
     * initial list. Any other index except the last drops the crumbs after it and reopens that
     * crumb, and the current crumb does nothing; for example, path [root, A, B, C] with index 1
     * leaves [root, A] and opens A.
     */
    void onNaviItemClick(int positin){
        if(positin ==0){
        	//清空路径
            for(int i=naviItems.size() - 1;i > 0 ;i--){
                naviItems.remove(i);
            }
            naviItemAdapter.notifyDataSetChanged();
            contactList.clear();
            contactList.addAll(controller.getInitializeList());
            adapter.notifyDataSetChanged();
            controller.checkStatus(contactList);
            // After truncation the last crumb is the root, so the title becomes the root's name.
            String itemName = (String)naviItems.get(naviItems.size() -1).get("ItemName");
            titletv.setText(itemName);
        }else {
            int total = naviItems.size();
            if(positin != total -1) {
                for(int i=total-1;i > positin; i--){
                    naviItems.remove(i);
                }
                int deptid = (Integer) naviItems.get(positin).get("ItemID");
                openByParentid(deptid, positin);

                String itemName = (String)naviItems.get(naviItems.size() -1).get("ItemName");
                titletv.setText(itemName);
            }
        }
    }

    /**
     * Back goes up one crumb while the path is deeper than the root (a path of size 2 goes to
     * index 0, the root); at the root it calls back().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(naviItems != null && naviItems.size() > 1){
            	onNaviItemClick(naviItems.size() - 2);
            }else {
                back();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * Checkbox handler that keeps selectDeptElement with roll-up. With isOne 1 the controller's
     * selection is cleared before each single tick.
     */
    private CheckBoxClickListener contactCheckBoxClicks = new CheckBoxClickListener() {

        public void onCheckBoxClick(DeptElement element, boolean isChecked) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            element.setChecked(isChecked);
            if(isOne == 1){
                controller.removeAllSelected();
            }
            if (isChecked) {
                controller.selectAllChildElement(element, false);
                selectDeptElement.add(element);
            } else {

                selectDeptElement.remove(element);
                controller.removeAllChildElement(element, false);
            }
            // This label counts selectDeptElement, while bindSelectedView counts selectDept.
            buttonOK.setText(String.format(getResources()
                            .getString(R.string.ok_lable), "(" + (selectDeptElement.size())
                            + ")"));
        }

        public void onCheckBoxClick(final ArrayList<DeptElement> deptList,
                final boolean isChecked) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

            // For each element: mark it, collapse covered descendants or split a checked parent
            // with refreshSelected, then on check add it and try a roll-up with
            // refreshRootElement.
            for (final DeptElement element : deptList) {
                element.setChecked(isChecked);
                refreshSelected(element, isChecked);
                if (isChecked) {
                    controller.selectAllChildElement(element, false);
                    selectDeptElement.add(element);
                    refreshRootElement(element);
                } else {
                    selectDeptElement.remove(element);
                    controller.removeAllChildElement(element, false);
                }
            }
            bindSelectedView(true);
            adapter.notifyDataSetChanged();
            controller.checkStatus(contactList);
        }
    };

    /**
     * Checkbox handler for the filter result list. Ticks pass true to the controller's select and
     * remove calls, and unticking clears checked ancestors.
     */
    private CheckBoxClickListener searchCheckBoxClick = new CheckBoxClickListener() {

        public void onCheckBoxClick(DeptElement element, boolean isChecked) {
            element.setChecked(isChecked);
            if (isChecked) {
                controller.selectAllChildElement(element, true);
            } else {
                controller.removeAllChildElement(element, true);
                refreshSearchRootElement(element);
            }
            bindSelectedView(true);
            searchAdapter.notifyDataSetChanged();
        }

        public void onCheckBoxClick(final ArrayList<DeptElement> deptList,
                final boolean isSeleced) {
        }
    };
    
    @Override
    public void onCheckBoxClick(DeptElement deptElement, boolean isSeleced) {
        if (!selectDept.containsKey(deptElement.getId())) {
        	if(isOne == 0){
        		selectDept.clear();
        		selectDept.put(deptElement.getId(), deptElement);
        		adapter.notifyDataSetChanged();
        	} else{
        		selectDept.put(deptElement.getId(), deptElement);
        	}
		} else
			selectDept.remove(deptElement.getId());
    	bindSelectedView(true);
    }

    /**
     * Rebuilds the root list. While ECloudApp.i().isLoginAndWait is true only the fixed entries
     * from AddFreqContactc are added. Otherwise it loads the top-level departments (parent 0,
     * level 0), leaves out one department id, appends the fixed entries, scrolls to the top,
     * truncates the path to the root and hides the check-all button.
     */
    private void resetTreeElement() {
        if(ECloudApp.i().isLoginAndWait){
            if(contactList != null){
                contactList.clear();
            }
            AddFreqContactc();
        }else{
            if(contactList != null){
                contactList.clear();
             
                ArrayList<DeptElement> elements = controller.getDeptElement(0, 0, null);
                // A null top-level list leaves contactList empty and skips the path reset below.
                if(elements == null)
                	return;
                for (DeptElement element : elements) {
                    if(element.getId() != 220810){
                        contactList.add(element);
                    }
                }
                
                AddFreqContactc();
                adapter.notifyDataSetChanged();
                listView.setSelection(0);
            }
          if(naviItems !=null){
              for(int i=naviItems.size() - 1;i > 0 ;i--){
                  naviItems.remove(i);
              }
              naviItemAdapter.notifyDataSetChanged();
          }
          navigation_layout.setVisibility(View.VISIBLE);
          // Resets the app's frequent-contact-changed flag once the root list is rebuilt.
          app.SetIsFreqConChanged(false);
          checkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the children for a breadcrumb. Positive ids are fetched as departments, with a new
     * DeptElement built from the crumb name at level index - 1 passed as their parent. Negative
     * ids load their fixed lists only at index 1, directly under the root; at any other index the
     * list ends up empty. Results are sorted and the list scrolls to the top.
     */
    private void openByParentid(int parentid, int index){
    	ArrayList<DeptElement> elements = null;
        if(parentid > 0) {
            DeptElement element = new DeptElement(parentid,(String) naviItems.get(index).get("ItemName"),0,index -1, null);
            elements = controller.getDeptElement(parentid, index, element);

            element.setChildElements(elements);

        }else if(parentid == -1) {//常用联系人
            if(index ==1)
                elements = controller.getFavoriteContact(userid);
        }else if(parentid == -2) {//常用部门
            if(index == 1)
                elements = controller.getFavoriteDept(userid);
        }else if(parentid == -3){
            if(index == 1) //常用讨论组
                elements = controller.getFreqGroup(userid);
        }else if(parentid == -4){
            if(index == 1) { //龙信群
                elements = controller.getFixGroup(userid);
                if(elements!= null && elements.size() > 0)
                	ContactSortUtils.sortContact(elements);
            }
        }
        contactList.clear();
        if(elements != null && elements.size() > 0){
        	ContactSortUtils.sortContact(elements);
            contactList.addAll(elements);
        }
        naviItemAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        controller.checkStatus(contactList);
    }

    @Override
    public void setCheckAllButton(boolean hasElement, boolean isAllCheck) {
        if(hasElement){
            isAllchose = isAllCheck;
            if(isAllCheck){
                checkButton.setImageResource(R.drawable.contant_remove_all);
            }else{
                checkButton.setImageResource(R.drawable.contant_add_all);
            }
            
            checkButton.setVisibility(View.VISIBLE);
        }else{
            checkButton.setVisibility(View.GONE);
        }
    }
    /**
     * Adapter for the breadcrumb bar. It reads the activity's naviItems field on every call and
     * uses the position as item id.
     */
    class NaviAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {

    	private LayoutInflater inflater;
    	private Context context;

    	public NaviAdapter(Context context) {
    		this.context = context;
    		inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
    	}

    	public Object getItem(int position) {
    		return naviItems.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public int getItemCount() {
    		return naviItems.size();
    	}

    	@Override
    	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
    		View convertView = inflater.inflate(R.layout.im_dept_navinode, parent, false);
            holder =new NaviViewHolder(convertView);
    		return holder;
    	}

        class NaviViewHolder extends RecyclerView.ViewHolder {
             TextView item_tv_nav_name;
             ImageView item_iv_next;
             RelativeLayout item_rl_root;

            public NaviViewHolder(View itemView) {
                super(itemView);
                item_tv_nav_name= (TextView)itemView.findViewById(R.id.item_tv_nav_name);
                item_iv_next= (ImageView)itemView.findViewById(R.id.item_iv_next);
                item_rl_root= (RelativeLayout)itemView.findViewById(R.id.item_rl_root);
            }
        }

    	@Override
    	public void onBindViewHolder (RecyclerView.ViewHolder holder, final int position) {
            HashMap<String, Object> map = (HashMap<String, Object>) naviItems.get(position);
            NaviViewHolder naviViewHolder = (NaviViewHolder) holder;
            // Names are shown without line breaks or spaces.
            String itemName = ((String) map.get("ItemName")).replace("\n", "").replace(" ", "");
            naviViewHolder.item_tv_nav_name.setText(itemName);
            naviViewHolder.item_tv_nav_name.setTextColor(ContextCompat.getColor(context, R.color.org_nav_un_select));
            naviViewHolder.item_iv_next.setVisibility(View.VISIBLE);

            // The last crumb is highlighted and shows no arrow, and so is the root when it is the
            // only crumb.
            if((position == naviItems.size() -1 && position > 0) || naviItems.size() == 1){
                naviViewHolder.item_iv_next.setVisibility(View.GONE);
                naviViewHolder.item_tv_nav_name.setTextColor(ContextCompat.getColor(context,R.color.org_nav_select));
            }
    	    // Crumb taps are ignored while isLoginAndWait is true. The root crumb truncates the
    	    // path and rebuilds the tree with resetTreeElement; other crumbs behave as in
    	    // onNaviItemClick.
    	    naviViewHolder.item_rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ECloudApp.i().isLoginAndWait) {
                        naviView.setVisibility(View.VISIBLE);
                        if(position ==0){//通讯录
                            //清空路径
                            for(int i=naviItems.size() - 1;i > 0 ;i--){
                                naviItems.remove(i);
                            }
                            naviItemAdapter.notifyDataSetChanged();
                            //重置树
                            resetTreeElement();
                            naviView.setVisibility(View.VISIBLE);
                            String itemName = (String)naviItems.get(naviItems.size() -1).get("ItemName");
                            titletv.setText(itemName);
                        }else {
                            int total = naviItems.size();
                            if(position != total -1) {
                                for(int i=total-1;i > position ; i--){
                                    naviItems.remove(i);
                                }
                                int deptid = (Integer) naviItems.get(position).get("ItemID");
                                openByParentid(deptid, position);

                                String itemName = (String)naviItems.get(naviItems.size() -1).get("ItemName");
                                titletv.setText(itemName);
                            }
                        }
                    }
                }
            });
    	}
    }
    
    /**
     * Handler created with the activity and given to the album observer. On each message it
     * redraws the list, rebuilds nowImageCache for person rows and redraws the chips.
     */
    private Handler albumUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			adapter.notifyDataSetChanged();
            
            cleanNowImageCache();
            for(DeptElement dept : contactList){
            	if(dept.getElementType() == 1){
            		 Bitmap bitmap = FileHelper.readUserAlbum(dept.getId(), 90, 120, 1);
                     if (bitmap != null) {
                         bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                         nowImageCache.put(dept.getId(), bitmap);
                     }
            	}
            }
            bindSelectedView(false);
        }
    };
    

    /**
     * Recycles every live bitmap before clearing the map, so no entry may be drawn afterwards.
     */
    private void cleanImageCache(){
        Set<Map.Entry<Integer, Bitmap>> sets = imageCache.entrySet();

        for (Map.Entry<Integer, Bitmap> entry : sets) {
            Bitmap bitmap = entry.getValue();
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
    }
    
    /**
     * Same as cleanImageCache but for nowImageCache; called before each rebuild so old avatars are
     * freed.
     */
    private void cleanNowImageCache(){
        Set<Map.Entry<Integer, Bitmap>> sets = nowImageCache.entrySet();

        for (Map.Entry<Integer, Bitmap> entry : sets) {
            Bitmap bitmap = entry.getValue();
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        nowImageCache.clear();
    }
}
