/*
 * Lets the user pick contacts, departments and groups from an organization tree, favorite and
 * group lists, a text search or a rank/work/region filter, shows the picked members as an avatar
 * strip, and hands the result back through setResult. ChatContactSelectController is given the
 * contactList and selectDeptElement objects this activity edits, and it answers through the
 * ChatContactSelectScreen callbacks. A two-page ViewPager holds the tree page, with breadcrumbs,
 * tabs and text search, and the filter page. naviItems holds the breadcrumb path: opening a node
 * appends to it, while breadcrumb clicks and the back key cut it and reload through
 * openByParentid.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.ContactSelectViewPager;
import com.calsalia.ecloud.component.FixedSpeedScroller;
import com.calsalia.ecloud.component.LinearLayoutScroller;
import com.calsalia.ecloud.component.TouchListView;
import com.calsalia.ecloud.controller.ChatContactSelectController;
import com.calsalia.ecloud.im.activity.adapter.ContactSelectAdapter;
import com.calsalia.ecloud.im.activity.adapter.ContactSelectPagerAdapter;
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
import com.calsalia.ecloud.utils.SearchView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ContactSelectActivity extends BaseActivity implements ChatContactSelectScreen,
        View.OnClickListener, TouchListView.TouchEventListener {
    public static final String TAG = "ContactSelectActivity";
    /**
     * Values of the "origin" intent extra, which is passed to the controller's initialization.
     * ORIGIN_CHAT is the default when the extra is absent. ORIGIN_BROADCAST also keeps the avatar
     * strip empty in bindSelectedView.
     */
    public final static int ORIGIN_SCHEDULE = 1;
    public final static int ORIGIN_CHAT = 2;
    public final static int ORIGIN_FAVORITE = 3;
    public final static int ORIGIN_BROADCAST = 4;
    /**
     * True while the filter page's result area is expanded over the filter controls. expandOrFlod
     * flips it and picks the matching arrow icon.
     */
    private boolean isFold = false;
    /**
     * Mirrors the last state reported through setCheckAllButton. When it is true, the check-all
     * button removes every element now listed. When it is false, the button checks them all.
     */
    private boolean isAllchose = false;
    protected ImageButton checkButton;
    private RelativeLayout resultLayout;
    private LinearLayout searchLayout;
    private ImageView ivExpan;
    private RelativeLayout expanLayout;
    private LinearLayoutScroller contentlayout;
    private TouchListView listView;
    private ListView searchListView;
    private View searchView, selectView;
    private LayoutInflater inflater;

    private SearchView searchText;
    protected TextView searchBtn;
    private ImageView cleanBtn;
    private ImageView ivSearchMask;
    private ProgressBar searchProgress;

    private Button buttonOK, back2ContactBtn;
    private Button cancelBtn;
    private TextView tvRank, tvWork;

    private int origin;

    private View navigation_layout;
    private RecyclerView naviView;
    /**
     * Breadcrumb path. Each entry is a map with "ItemName" (label) and "ItemID" (element id).
     * Index 0 is the root entry, which the truncation loops keep because they stop above it.
     */
    private ArrayList<HashMap<String, Object>> naviItems;
    private NaviAdapter naviItemAdapter;
    private LinearLayout selected_view;
    private LinearLayout filterButton;
    private HorizontalScrollView scrollview;
    private ContactSelectAdapter adapter;
    private ContactSelectAdapter searchAdapter;
    /**
     * List shown on the tree page. It is cleared and refilled in place and never reassigned after
     * initData, so the list given to the controller and the adapter at construction stays this
     * one.
     */
    private ArrayList<DeptElement> contactList;
    /**
     * Rows of the filter page. Unfolding a department there inserts its children right after its
     * row.
     */
    private ArrayList<DeptElement> searchList;
    /**
     * Containers opened in the tree, most recent first, because drill-in inserts at index 0.
     * removeChildDept takes an element out again when it is folded.
     */
    private ArrayList<DeptElement> unfoldNode;
    private ChatContactSelectController controller;
    private FixedSpeedScroller mScroller;
    /**
     * Selected tree nodes, kept collapsed upward. When every child of a parent is selected,
     * refreshRootElement replaces the children by the parent. When one child of a selected parent
     * is unchecked, refreshSelected replaces the parent by the remaining children.
     */
    private HashSet<DeptElement> selectDeptElement;
    private ArrayList<UserRank> ranks;
    private ArrayList<UserWork> works;
    /**
     * rankNameArray and rankSelectFlag are parallel to ranks, index for index, and workNameArray
     * and workSelectFlag are parallel to works. The dialogs toggle the flags, and search_click
     * maps the set flags back to ids.
     */
    private String[] rankNameArray;
    private String[] workNameArray;
    private boolean[] rankSelectFlag;
    private boolean[] workSelectFlag;
    private TextView titletv;
    private LinearLayout regionLayout;
    private ArrayList<RegionResult> regions;
    /**
     * Region being edited. It is set when an existing region label is tapped and cleared by
     * select_region, so onActivityResult knows whether to replace a region or add a new one.
     */
    private RegionResult selectRegion;

    private ArrayList<View> switchList;
    private ContactSelectViewPager viewPager;
    private ContactSelectPagerAdapter viewPagerAdapter;
    private TabLayout orgTabs;
    private AlbumContentObserver albumDownListener;
    /**
     * Both maps go from a user id to a bitmap. nowImageCache is rebuilt with rounded album images
     * of the users in contactList after a drill-in and after an album change. Both maps are
     * recycled and cleared in onDestroy.
     */
    private HashMap<Integer, Bitmap> imageCache;
    private HashMap<Integer, Bitmap> nowImageCache;
    /**
     * Read from the "isOne" extra, default 0. A value of 1 means single selection: a click on a
     * user row or a single checkbox first clears the controller's whole selection.
     */
    private int isOne = 0;

    /**
     * The layout must be set before initData, which looks up its views by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_contact_select);
        initData();
    }

    /**
     * Releases the controller, stops the album observer registered in initData and recycles both
     * bitmap caches. All of these are created in initData, so this relies on onCreate having
     * completed.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
        this.getContentResolver().unregisterContentObserver(albumDownListener);
        cleanImageCache();
        cleanNowImageCache();
    }

    /**
     * Builds the screen in a fixed order: caches and header buttons first, then the two pager
     * pages, then the controller that later steps read from. After that come the pager with its
     * scroller, the album observer and, when the intent carries a breadcrumb path, the matching
     * list level.
     */
    @SuppressLint("ResourceAsColor")
    private void initData() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageCache = new HashMap<Integer, Bitmap>();
        nowImageCache = new HashMap<Integer, Bitmap>();
        checkButton = (ImageButton) findViewById(R.id.function_button);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                if (isAllchose) {
                    controller.removeAllNowElements(contactList);
                } else {
                    controller.checkAllNowElements(contactList);
                }
            }
        });
        back2ContactBtn = (Button) findViewById(R.id.back2ContactBtn);
        back2ContactBtn.setVisibility(View.GONE);
        // Leaves the filter page: hides this button, returns the pager to page 0 and restores the
        // header title.
        back2ContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back2ContactBtn.setVisibility(View.GONE);
                viewPager.setCurrentItem(0);
                titletv.setText(R.string.chat_add_title_lable);
            }
        });
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        // Hides the soft keyboard before finishing so it does not stay over the previous screen.
        // No result is set on this path.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                finish();
            }
        });
        titletv = (TextView) findViewById(R.id.titletv);
        titletv.setText(R.string.selectcontact);

        // Page 0 is the tree/search page and page 1 is the filter page. The setCurrentItem(0) and
        // setCurrentItem(1) calls elsewhere depend on this order.
        LayoutInflater inflater = getLayoutInflater();
        selectView = inflater.inflate(R.layout.im_contact_select_1, null);
        searchView = inflater.inflate(R.layout.im_contact_select_2, null);
        switchList = new ArrayList<View>();
        switchList.add(selectView);
        switchList.add(searchView);

        Intent intent = getIntent();
        // 初始化数据
        origin = intent.getIntExtra("origin", ORIGIN_CHAT);
        int chattype = intent.getIntExtra("chattype", 0);
        String value = intent.getStringExtra("value");
        isOne = intent.getIntExtra("isOne", 0);// 是否只能单选
        contactList = new ArrayList<DeptElement>();
        unfoldNode = new ArrayList<DeptElement>();
        selectDeptElement = new HashSet<DeptElement>();
        // The controller must exist before initView1 and initView2. Their adapters take
        // controller.getSelectContacts(), and initView2 reads ranks and works from the controller.
        controller = new ChatContactSelectController(this, contactList, selectDeptElement, this);
        controller.initialization(origin, chattype, value);

        // 确定按钮
        buttonOK = (Button) findViewById(R.id.btn_ok);
        // Shows the selection count inside ok_lable. bindSelectedView rewrites it later, for
        // example "(3)" for three selected contacts.
        buttonOK.setText(String.format(getResources().getString(R.string.ok_lable), "(" + 0 + ")"));
        buttonOK.setOnClickListener(this);

        // 已选择成员列表
        selected_view = (LinearLayout) findViewById(R.id.contact_selected_view);
        scrollview = (HorizontalScrollView) findViewById(R.id.hscroll_view);
        // Both pages are filled in before the pager adapter is given switchList.
        initView1();
        initView2();
        viewPager = (ContactSelectViewPager) findViewById(R.id.viewpager);
        viewPagerAdapter = new ContactSelectPagerAdapter(switchList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        // Swaps ViewPager's private mScroller field for a FixedSpeedScroller with an accelerating
        // interpolator, which changes how page switches animate. If reflection fails, the
        // exception is only printed and the default scroller stays.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The observer is built with albumUpdateHandler, whose handleMessage redraws avatars.
        // Passing true makes changes below the album URI count as well. onDestroy unregisters the
        // observer.
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);
        this.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true,
                albumDownListener);
        if (intent.hasExtra("navi_items")) { // 携带导航路径时直接打开对应层级
            // The passed path replaces the one initView1 built. NaviAdapter reads the naviItems
            // field on each call, so it shows the new path once notified.
            naviItems = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("navi_items");
            // With more than the root entry, the last entry's id and position reopen that level.
            // For example, a path [root, dept 12] calls openByParentid(12, 1).
            if (naviItems.size() > 1) {
                int positin = naviItems.size() - 1;
                int deptid = (Integer) naviItems.get(positin).get("ItemID");
                openByParentid(deptid, positin);
            }
        }
    }

    /**
     * Wires page 0: text search, the tree list and its adapter, the search mask, the breadcrumb
     * bar with its root entry, and the org tabs. The listeners set here drive most of the search
     * and reset behavior.
     */
    private void initView1() {
        AddFreqContactc();
        searchBtn = (TextView) selectView.findViewById(R.id.search_button);
        // Disabled until the field holds non-blank text; the TextWatcher below enables it.
        searchBtn.setEnabled(false);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanBtn.setVisibility(View.INVISIBLE);
                searchProgress.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                // Starts the same search the TextWatcher starts. The clear icon is swapped for the
                // progress bar until onQueryResult restores it.
                controller.searchUser(searchText.getText().toString().trim());
            }
        });

        listView = (TouchListView) selectView.findViewById(R.id.lvContactView);
        // The adapter shares the controller's selected-contacts map and reports checkbox clicks to
        // contactCheckBoxClick. setIsSelectSelf takes the "isSelectSelf" extra, default 1.
        adapter = new ContactSelectAdapter(this, contactList, controller.getSelectContacts(),
                contactCheckBoxClick);
        adapter.setIsSelectSelf(getIntent().getIntExtra("isSelectSelf", 1));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(contactItemClick);
        listView.setTouchEventListener(this);
        // Evaluates the selection state of the list as first shown. The same call follows most
        // later changes to contactList or to the selection.
        controller.checkStatus(contactList);

        searchText = (SearchView) selectView.findViewById(R.id.et_search);
        cleanBtn = (ImageView) selectView.findViewById(R.id.iv_clear_input);
        ivSearchMask = (ImageView) selectView.findViewById(R.id.ivSearchMask);
        searchProgress = (ProgressBar) selectView.findViewById(R.id.loading_progress);

        // While the mask is shown it takes the touch itself, then hides itself and drops the
        // keyboard through hiddenSearchMask.
        ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenSearchMask();
                return true;// 控制事件不向下传递
            }
        });

        // Returning false keeps the field's own touch handling, so the field still takes focus and
        // places the cursor while the mask appears.
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;// 控制事件继续向下传递
            }
        });

        // Reacts to every edit. Blank text resets to the root list; otherwise newly inserted text
        // is screened and the remaining text is searched live. The setText calls inside re-enter
        // this watcher with the corrected text.
        searchText.addTextChangedListener(new TextWatcher() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A field holding only a newline is emptied. The empty text then re-enters the
                // watcher and takes the blank branch.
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
                    return;
                } else {
                    if (s.length() > 0) {
                        String sText = s.toString();// 获取输入框的文本
                        // substring(start, start + count) holds the newly inserted text.
                        // Typing a newline after "ab" gives sText "ab\n", start 2 and str "\n";
                        // the field is cut back to "ab" and "ab" is searched.
                        String str = sText.substring(start, start + count);// 获取新输入的字符
                        // kept is the field text with the inserted chunk cut out; it is used to
                        // undo that insertion.
                        String kept = sText.substring(0, start) + sText.substring(start + count);
                        // Inserted text that ConstantModel.isSymbol rejects is removed, and the
                        // method returns. Accepted text goes on, except that a newline is removed
                        // and the remaining text is searched at once, which acts like pressing
                        // Enter.
                        if (ConstantModel.isSymbol(str)) {
                            if (str.equals("\n")) {
                                searchText.setText(kept);// 截取文本，实现删除回车换行的功能
                                // Placing the cursor at start leaves it where the removed chunk
                                // began.
                                searchText.setSelection(start);
                                if (kept.length() > 0) {
                                    cleanBtn.setVisibility(View.INVISIBLE);
                                    searchProgress.setVisibility(View.VISIBLE);
                                    controller.searchUser(kept.trim());
                                }
                            }
                        } else {
                            searchText.setText(kept);// 截取文本，实现删去非法字符串的功能
                            searchText.setSelection(start);
                            return;
                        }
                    }
                    // Any non-empty text triggers a search of the trimmed field content. The
                    // progress bar replaces the clear icon until onQueryResult arrives.
                    if (s.length() > 0) {
                        cleanBtn.setVisibility(View.INVISIBLE);
                        searchProgress.setVisibility(View.VISIBLE);
                        controller.searchUser(searchText.getText().toString().trim());
                    }
                    if (s.length() > 0) {
                        // Once there is text, the mask is hidden and the search button is enabled
                        // with its active color.
                        ivSearchMask.setVisibility(View.GONE);
                        searchBtn.setEnabled(true);
                        searchBtn.setTextColor(getResources().getColor(R.color.search));
                    } else if (s.length() == 0) {
                        searchBtn.setEnabled(false);
                        searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                        controller.StopSearch();
                        cleanBtn.setVisibility(View.GONE);
                        showSearchMask();
                        contactList.clear();
                        contactList.addAll(controller.getInitializeList());
                        AddFreqContactc();
                        adapter.notifyDataSetChanged();
                        controller.checkStatus(contactList);
                        if (naviItems != null) {
                            for (int i = naviItems.size() - 1; i > 0; i--) {
                                naviItems.remove(i);
                            }
                            naviItemAdapter.notifyDataSetChanged();
                        }
                        navigation_layout.setVisibility(View.VISIBLE);
                    } else {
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

        // The clear icon goes to this activity's onClick, which empties the field and reloads the
        // initial list.
        cleanBtn.setOnClickListener(this);// 清空搜索框

        filterButton = (LinearLayout) selectView.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(this);
        navigation_layout = selectView.findViewById(R.id.navigation_layout);
        naviView = (RecyclerView) selectView.findViewById(R.id.lv_navigation);
        // Breadcrumbs scroll horizontally in a single row.
        LinearLayoutManager ms = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        naviView.setLayoutManager(ms);
        naviView.setVerticalScrollBarEnabled(true);
        naviItems = new ArrayList<HashMap<String, Object>>();
        // The root entry has ItemID -1, and its label depends on app.GetCurrnetLang(). A click on
        // position 0 is handled as a reset to the root, not through openByParentid, so this -1 is
        // not read as the favorite-contacts id there.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (app.GetCurrnetLang() == 0)
            map.put("ItemName", "通讯录");
        else
            map.put("ItemName", "Cont");
        map.put("ItemID", -1);
        naviItems.add(map);
        naviItemAdapter = new NaviAdapter(this);
        naviView.setAdapter(naviItemAdapter);
        // Runs last because adding the first tab makes TabLayout select it. With the listener
        // already set, that runs resetTreeElement, which uses listView, navigation_layout and
        // naviItemAdapter from above.
        initOrgTabs();
    }

    private void initOrgTabs() {
        // Four tabs fill contactList: whole tree, favorite contacts, public and groups. Each tab
        // is recognized by comparing its text with the localized string. The listener is set
        // before the tabs are added, so it sees the first automatic selection.
        orgTabs = (TabLayout) selectView.findViewById(R.id.tl_tab);
        orgTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The main tab reloads the tree through resetTreeElement, which notifies the
                // adapter itself. The other branches share the notify at the end.
                if (tab.getText().toString().equals(getString(R.string.selectcontact))) {
                    resetTreeElement();
                } else {
                    if ((tab.getText().toString().equals(getString(R.string.org_tab_contact)))) {
                        // Favorite contacts are sorted, passed through
                        // ContactSortUtils.popRobotContact and then shown. A null or empty result
                        // leaves the list empty.
                        ArrayList<DeptElement> elements = controller.getFavoriteContact(userid);
                        contactList.clear();
                        if ((elements != null) && (elements.size() > 0)) {
                            ContactSortUtils.sortContact(elements);
                            ContactSortUtils.popRobotContact(elements);
                            contactList.addAll(elements);
                        }
                    } else if ((tab.getText().toString().equals(getString(R.string.org_tab_public)))) {
                        // The public tab shows an empty list.
                        contactList.clear();
                    } else if ((tab.getText().toString().equals(getString(R.string.org_tab_group)))) {
                        // Fixed groups come first and frequent groups after them. Each block is
                        // sorted on its own rather than merged.
                        ArrayList<DeptElement> FixGroupElements = controller.getFixGroup(userid);
                        contactList.clear();
                        if ((FixGroupElements != null) && (FixGroupElements.size() > 0)) {
                            ContactSortUtils.sortContact(FixGroupElements);
                            contactList.addAll(FixGroupElements);
                        }
                        ArrayList<DeptElement> freqGroupElements = controller.getFreqGroup(userid);
                        if ((freqGroupElements != null) && (freqGroupElements.size() > 0)) {
                            ContactSortUtils.sortContact(freqGroupElements);
                            contactList.addAll(freqGroupElements);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        TabLayout.Tab mailTab = orgTabs.newTab();
        mailTab.setText(R.string.selectcontact);
        TabLayout.Tab contactsTab = orgTabs.newTab();
        contactsTab.setText(R.string.org_tab_contact);
        TabLayout.Tab publicTab = orgTabs.newTab();
        publicTab.setText(R.string.org_tab_public);
        TabLayout.Tab groupTab = orgTabs.newTab();
        groupTab.setText(R.string.org_tab_group);
        orgTabs.addTab(mailTab);
        orgTabs.addTab(contactsTab);
        orgTabs.addTab(publicTab);
        orgTabs.addTab(groupTab);
        // MODE_FIXED spreads the four tabs across the width without scrolling.
        orgTabs.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Wires page 1: the filter layout views and a second adapter over searchList that takes the
     * same selected-contacts map. It also loads the rank and work choice arrays once for
     * companyid. All flags start unchecked, and regions starts empty.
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
        searchAdapter = new ContactSelectAdapter(this, searchList, controller.getSelectContacts(),
                searchCheckBoxClick);
        searchAdapter.setIsSelectSelf(getIntent().getIntExtra("isSelectSelf", 1));
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(searchViewItemClick);
        // The arrays are sized from the lists, so positions in the dialogs are the same positions
        // search_click uses to look up ranks and works.
        ranks = controller.getRank(companyid);
        rankNameArray = new String[ranks.size()];
        rankSelectFlag = new boolean[ranks.size()];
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
        regions = new ArrayList<RegionResult>();
    }

    /**
     * Handles a row tap on the tree page by element type. Hidden-session elements only get a
     * notice, and containers (types other than 1 and 4) open as the next level. Users (type 1) are
     * toggled. Type 4 matches no branch, so tapping it does nothing.
     */
    private AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeptElement element = contactList.get(position);
            // Elements whose hide type app.isNoSession accepts cannot be opened or selected. A
            // non-cancelable notice with the element's title is shown instead.
            if (app.isNoSession(element.getHideType())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ContactSelectActivity.this);
                dialog.setTitle(ContactSelectActivity.this.getResources().getString(R.string.hint));
                dialog.setMessage(element.getTitle()
                        + getResources().getString(R.string.setting_msg_mask));
                dialog.setCancelable(false);
                dialog.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.show();
            } else if (element.getElementType() != 1 && element.getElementType() != 4) {
                // Positive ids are real nodes whose children are loaded once and cached on the
                // element; later visits reuse getChildElement(). Type 0 loads the department's
                // children one level deeper, type 2 loads recent groups and type 3 loads recent
                // contacts.
                if (element.getId() > 0) {
                    ArrayList<DeptElement> elements = element.getChildElement();
                    if ((elements == null) || (elements.size() == 0)) {
                        // Breadcrumbs replace the tabs only when the children are first loaded.
                        // Cached visits leave visibility as it is.
                        naviView.setVisibility(View.VISIBLE);
                        orgTabs.setVisibility(View.GONE);
                        if (element.getElementType() == 0) {
                            // Children are requested one level below the parent; for example, a
                            // level-0 department loads level 1. This matches the breadcrumb index
                            // that openByParentid later passes as the level.
                            int level = element.getElementLevel() + 1;
                            elements = controller.getDeptElement(element.getId(), level, element);
                            element.setChildElements(elements);
                        } else if (element.getElementType() == 2) {
                            elements = controller.getRecentGroups();
                            element.setChildElements(elements);
                        } else if (element.getElementType() == 3) {
                            elements = controller.getRecentContacts();
                            element.setChildElements(elements);
                        }
                    }

                    // The list is replaced rather than expanded in place: the children become the
                    // whole view, or the list stays empty when there are none.
                    contactList.clear();
                    if (elements != null && elements.size() > 0) {
                        ContactSortUtils.sortContact(elements);
                        int i = position + 1;
                        contactList.addAll(elements);
                    }
                } else if (element.getId() == -1) { // 常用联系人
                    // The -1 entry lists favorite contacts for userid, replacing the list. The -2
                    // branch below does the same with favorite departments, without sorting.
                    ArrayList<DeptElement> elements = controller
                            .getFavoriteContact(userid);
                    contactList.clear();
                    if ((elements != null) && (elements.size() > 0)) {
                        ContactSortUtils.sortContact(elements);
                        contactList.addAll(elements);
                    }
                } else if (element.getId() == -2) { // 常用部门
                    ArrayList<DeptElement> elements = controller
                            .getFavoriteDept(userid);
                    contactList.clear();
                    if ((elements != null) && (elements.size() > 0)) {
                        contactList.addAll(elements);
                    }
                } else if (element.getId() == -3) {
                    // For -3 here and -4 below, only the level-0 entry acts as a folder, listing
                    // frequent or fixed groups. An element at any other level is a group itself,
                    // so a tap opens ChatActivity with chattype 1 or 2 and returns before a
                    // breadcrumb is pushed.
                    if (element.getElementLevel() != 0) {
                        Intent intent = new Intent(getApplicationContext(),
                                ChatActivity.class);
                        intent.putExtra("subject", element.getTitle());
                        intent.putExtra("chatid", element.getStringid());
                        intent.putExtra("chattype", 1);
                        startActivity(intent);
                        return;
                    }
                    ArrayList<DeptElement> elements = controller
                            .getFreqGroup(userid);
                    contactList.clear();
                    if ((elements != null) && (elements.size() > 0)) {
                        ContactSortUtils.sortContact(elements);
                        contactList.addAll(elements);
                    }
                } else if (element.getId() == -4) {
                    if (element.getElementLevel() != 0) {
                        Intent intent = new Intent(getApplicationContext(),
                                ChatActivity.class);
                        intent.putExtra("subject", element.getTitle());
                        intent.putExtra("chatid", element.getStringid());
                        intent.putExtra("chattype", 2);
                        startActivity(intent);
                        return;
                    }
                    ArrayList<DeptElement> elements = controller
                            .getFixGroup(userid);
                    contactList.clear();
                    if ((elements != null) && (elements.size() > 0)) {
                        ContactSortUtils.sortContact(elements);
                        contactList.addAll(elements);
                    }
                }

                // Each opened container gets a breadcrumb entry with its title and id, is marked
                // unfolded and is put first in unfoldNode. The bar then scrolls to the new last
                // entry.
                HashMap<String, Object> map = new HashMap<String, Object>();
                String title = element.getTitle();
                int len = title.length();
                String tmp = "";
                for (int i = 0; i < len; i++) {
                    tmp = tmp + title.substring(i, i + 1);
                }
                tmp = tmp.substring(0,
                        (tmp.length()));
                map.put("ItemName", tmp);
                map.put("ItemID", element.getId());
                naviItems.add(map);
                element.setFold(true);
                unfoldNode.add(0, element);
                adapter.notifyDataSetChanged();
                naviItemAdapter.notifyDataSetChanged();
                naviView.getLayoutManager().scrollToPosition(naviItems.size() - 1);
                controller.checkStatus(contactList);
                // Avatars of the users now listed are reread. Old bitmaps are recycled first, then
                // each type-1 element's album image is loaded, rounded with radius 10 and cached
                // under its id. Users without an image get no entry.
                cleanNowImageCache();
                for (DeptElement dept : contactList) {
                    if (dept.getElementType() == 1) {
                        Bitmap bitmap = FileHelper.readUserAlbum(dept.getId(), 90, 120, 1);
                        if (bitmap != null) {
                            bitmap = ImageUtil.toRoundCorner(bitmap, 10.0F);
                            nowImageCache.put(dept.getId(), bitmap);
                        }
                    }
                }

            } else if (element.getElementType() == 1) {
                // In single-select mode the controller's whole selection is dropped first, so the
                // click starts from an empty selection.
                if (isOne == 1) {
                    controller.removeAllSelected();
                }
                // Unchecking: refreshSelected splits a checked parent into the remaining siblings,
                // then the element and its children leave the selection. Checking: checked
                // children are dropped from selectDeptElement because the element now covers them.
                // The element is then added, and refreshRootElement may promote it to its parent.
                if (element.isChecked()) {
                    element.setChecked(false);
                    refreshSelected(element, false);
                    selectDeptElement.remove(element);
                    controller.removeAllChildElement(element, false);
                } else {
                    element.setChecked(true);
                    refreshSelected(element, true);
                    controller.selectAllChildElement(element, false);
                    selectDeptElement.add(element);
                    refreshRootElement(element);
                }
                adapter.notifyDataSetChanged();
                // Rebuilds the avatar strip and scrolls it to its right end.
                bindSelectedView(true);
                controller.checkStatus(contactList);
            }
        }
    };

    /**
     * Row taps on the filter page. Departments (type 0) expand or collapse inline, and users (type
     * 1) toggle selection through the controller with its search flag set. Hidden-session elements
     * only get the notice.
     */
    private AdapterView.OnItemClickListener searchViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeptElement element = searchList.get(position);
            if (app.isNoSession(element.getHideType())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ContactSelectActivity.this);
                dialog.setTitle(ContactSelectActivity.this.getResources().getString(R.string.hint));
                dialog.setMessage(element.getTitle()
                        + getResources().getString(R.string.setting_msg_mask));
                dialog.setCancelable(false);
                dialog.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog.show();
            } else if (element.getElementType() == 0) {
                if (element.isFold()) {
                    // 收起下级部门
                    removeSearchChildDept(element);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // Unfolding inserts the sorted children right after the tapped row. For
                    // example, a department at position 2 with three children puts them at
                    // positions 3 to 5.
                    ArrayList<DeptElement> items = element.getChildElement();
                    if (items != null && items.size() > 0) {
                        ContactSortUtils.sortContact(items);
                        int i = position + 1;
                        searchList.addAll(i, items);
                    }
                    element.setFold(true);
                    searchAdapter.notifyDataSetChanged();
                }
            } else if (element.getElementType() == 1) {
                // Unchecking a user also unchecks each checked ancestor through
                // refreshSearchRootElement. Unlike the tree page, this path leaves
                // selectDeptElement untouched.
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

    /** 收缩子部门 */
    private void removeChildDept(DeptElement parend) {
        // Folds a node and recursively takes all its shown descendants out of contactList and
        // unfoldNode. removeAll drops every occurrence of each child.
        parend.setFold(false);
        this.unfoldNode.remove(parend);
        ArrayList<DeptElement> items = parend.getChildElement();
        if (items != null) {
            contactList.removeAll(items);
            for (DeptElement it : items) {
                removeChildDept(it);
            }
        }
    }

    /**
     * Filter-page counterpart of removeChildDept. It folds the node and recursively removes its
     * descendants from searchList, leaving unfoldNode alone.
     */
    private void removeSearchChildDept(DeptElement parend) {
        parend.setFold(false);
        ArrayList<DeptElement> items = parend.getChildElement();
        if (items != null) {
            searchList.removeAll(items);
            for (DeptElement it : items) {
                removeSearchChildDept(it);
            }
        }
    }

    /** 刷新选择的父节点 */
    private void refreshSearchRootElement(DeptElement element) {
        // Walks up through checked ancestors and recurses before unchecking, so the topmost
        // checked ancestor is cleared first. The walk stops at the first unchecked or missing
        // parent.
        DeptElement parentElement = element.getParentElement();
        if (parentElement != null && parentElement.isChecked()) {
            refreshSearchRootElement(parentElement);
            parentElement.setChecked(false);
        }
    }

    /** 刷新选择的父节点 */
    private void refreshRootElement(DeptElement element) {
        // Promotes a selection upward. If all of the parent's children are in selectDeptElement,
        // they are replaced by the checked parent, and the test repeats for the grandparent. For
        // example, with parent P, children A and B, and B already selected, selecting A leaves {P}
        // instead of {A, B}.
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

    /** 选中时刷新子节点，取消时刷新父节点 */
    private void refreshSelected(DeptElement element, boolean isChecked) {
        // On check, each checked child is removed from selectDeptElement, recursively, since the
        // checked element now stands for its whole subtree.
        if (isChecked) {
            ArrayList<DeptElement> childDeptElements = element.getChildElement();
            if (childDeptElements == null) {
                return;
            }
            for (DeptElement child : childDeptElements) {
                if (child.isChecked()) {
                    selectDeptElement.remove(child);
                    refreshSelected(child, isChecked);
                }
            }
        } else {
            // On uncheck, a checked parent is split: it leaves the set and is unchecked, its other
            // children join the set, and the same repeats one level up. For example, with P
            // checked and children A, B, C, unchecking A leaves {B, C} in the set.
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

    /** 下面绑定已选联系人头像 */
    private void bindSelectedView(boolean isScroll) {
        // Rebuilds the avatar strip from the controller's selected-contacts map (id to name) and
        // updates the OK button. For ORIGIN_BROADCAST the strip stays empty, but the button count
        // is still set. isScroll moves the strip to its right end.
        selected_view.removeAllViews();
        HashMap<Integer, String> selectContacts = controller.getSelectContacts();
        if (origin != ORIGIN_BROADCAST) {
            Iterator<Map.Entry<Integer, String>> iterator = selectContacts.entrySet().iterator();
            while (iterator.hasNext()) {
                View view = inflater.inflate(R.layout.im_contact_select_item, null);
                ImageView album = (ImageView) view.findViewById(R.id.iv_user_icon);
                TextView textView = (TextView) view.findViewById(R.id.tv_user_name);
                Map.Entry<Integer, String> item = iterator.next();
                Integer key = item.getKey();
                // Ids with no element known to the controller are skipped, so the strip can show
                // fewer avatars than the count on the OK button.
                DeptElement deptElement = controller.getSelectElementById(key);
                if (deptElement != null) {
                    // The status drawable for the user's sex is set first. Glide then loads the
                    // album file over it when a path exists.
                    int resId = ImageUtil.getUserStatusRes(key, deptElement.getSex());
                    String albumPath = FileHelper.getAlbum(key);
                    album.setImageResource(resId);
                    if (!TextUtils.isEmpty(albumPath)) {
                        Glide.with(this).load(albumPath).into(album);
                    }
                    textView.setText(item.getValue());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(params);
                    // Tapping an avatar removes that id from the selection.
                    view.setOnClickListener(new MemberRemoveListener(key));
                    selected_view.addView(view);
                }
            }
            if (isScroll) {
                // Posting defers the scroll until the newly added views have been laid out, so
                // fullScroll reaches the real end.
                scrollview.post(new Runnable() {
                    public void run() {
                        scrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
            }
        }
        // One or more selections switch the button to the active background and show the count,
        // for example "(2)". Zero restores the inactive background and "(0)".
        if (selectContacts.size() >= 1) {
            buttonOK.setBackgroundResource(R.drawable.button_select);
            buttonOK.setText(String.format(getResources().getString(R.string.ok_lable),
                    "(" + selectContacts.size() + ")"));
        } else {
            buttonOK.setBackgroundResource(R.drawable.buttonselect);
            buttonOK.setText(String.format(getResources().getString(R.string.ok_lable), "(" + 0 + ")"));
        }
    }


    // component interface
    @Override
    public Object getUiScreen() {
        // The controller receives this activity as its UI object.
        return this;
    }

    @Override
    public void onQueryResult(ArrayList<DeptElement> result) {
        // Text-search results replace the tree list. Breadcrumbs and the check-all button are
        // hidden while results are shown, and the clear icon replaces the progress bar.
        if (null != contactList) {
            contactList.clear();
            contactList.addAll(result);
            cleanBtn.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            controller.checkStatus(contactList);
            navigation_layout.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Three views send clicks here: the clear icon, the filter button, and buttonOK. buttonOK
        // falls to the last branch and submits through the controller.
        if (v.getId() == R.id.iv_clear_input) {
            cleanBtn.setVisibility(View.GONE);
            // Emptying the field also runs the TextWatcher's blank branch. The list is then
            // refilled here from the controller's initial list.
            searchText.setText("");
            contactList.clear();
            contactList.addAll(controller.getInitializeList());
            AddFreqContactc();
            adapter.notifyDataSetChanged();
            navigation_layout.setVisibility(View.VISIBLE);
            controller.checkStatus(contactList);
        } else if (v.getId() == R.id.filter_button) {
            // The search mask is hidden only when the field is empty. The pager then moves to the
            // filter page and the back button appears.
            if(TextUtils.isEmpty(searchText.getText())){
                hiddenSearchMask();
            }
            viewPager.setCurrentItem(1);
            back2ContactBtn.setVisibility(View.VISIBLE);
        } else {
            controller.submitSelected();
        }
    }

    /**
     * Public with a single View parameter, the form android:onClick handlers take. It only toggles
     * the result panel.
     */
    public void expand_Click(View v) {
        expandOrFlod();
    }

    private void expandOrFlod() {
        // Expanding stretches resultLayout to the content height minus the toggle bar. It then
        // scrolls by the smaller of the filter area's height and the page's height, each minus the
        // bar. For example, page 1000, bar 100 and filter area 600 give 900 and 500, so it scrolls
        // to 500.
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
            // Folding sizes resultLayout to the space below the filter area plus the bar, and
            // scrolls back to the top.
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
        // Returns the chosen chat to the caller as subject, chattype and chatid extras with
        // RESULT_OK, then closes. It is reached through ChatContactSelectScreen.
        Intent intent = new Intent();
        intent.putExtra("subject", subject);
        intent.putExtra("chattype", chattype);
        intent.putExtra("chatid", groupid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void submitResult(String jsonData) {
        // Returns the JSON built for the selection under "data" with RESULT_OK, then closes.
        Intent intent = new Intent();
        intent.putExtra("data", jsonData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.setting_level));
                builder.setMultiChoiceItems(rankNameArray, rankSelectFlag,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Each tick writes straight into the flag array that search_click
                                // reads.
                                rankSelectFlag[which] = isChecked;
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK joins the chosen names with commas and drops the leading one.
                                // For example, flags [true, false, true] over names [A, B, C] give
                                // ",A,C" and then "A,C"; choosing nothing leaves the label empty.
                                // The filter search then runs.
                                String results = "";
                                for (int i = 0; i < rankSelectFlag.length; i++) {
                                    if (rankSelectFlag[i]) {
                                        results += ("," + rankNameArray[i]);
                                    }
                                }
                                if (results.length() > 1) {
                                    tvRank.setText(results.substring(1));
                                } else {
                                    tvRank.setText(results);
                                }
                                search_click();
                            }
                        });
                dialog = builder.create();
                break;
            }
            case 2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.setting_event));
                builder.setMultiChoiceItems(workNameArray, workSelectFlag,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                workSelectFlag[which] = isChecked;
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same as the rank dialog, but for work names written into tvWork.
                                String results = "";
                                for (int i = 0; i < workSelectFlag.length; i++) {
                                    if (workSelectFlag[i]) {
                                        results += ("," + workNameArray[i]);
                                    }
                                }
                                if (results.length() > 1) {
                                    tvWork.setText(results.substring(1));
                                } else {
                                    tvWork.setText(results);
                                }
                                search_click();
                            }
                        });
                dialog = builder.create();
                break;
            }

            default:

                break;
        }
        return dialog;
    }

    public void select_rank(View view) {
        // Id 1 opens the rank dialog built in onCreateDialog.
        showDialog(1);
    }

    public void select_work(View view) {
        showDialog(2);
    }

    public void select_region(View view) {
        // Clearing selectRegion marks the coming result as a new region rather than an edit.
        selectRegion = null;
        Intent intent = new Intent(this, RegionSelectActivity.class);
        startActivityForResult(intent, 0);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every OK result is handled as a region pick, whatever the requestCode; canceled results
        // are ignored.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            RegionResult region = (RegionResult) intent.getSerializableExtra("region");
            View view;
            // Editing: the new region is inserted at the old one's index and the old one is
            // removed, which keeps the list order. The existing label row is reused.
            if (selectRegion != null) {
                view = regionLayout.findViewWithTag(selectRegion);
                int index = regions.indexOf(selectRegion);
                regions.add(index, region);
                regions.remove(selectRegion);
            } else {
                // Adding: a new label row is inflated with a fixed height and bottom margin, then
                // appended to both the layout and regions.
                view = getLayoutInflater().inflate(R.layout.im_region_select_label, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                        R.dimen.destination_30));
                params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.destination_5));
                view.setLayoutParams(params);
                // Tapping a label reopens the region picker with that label's region and records
                // it in selectRegion, so the result replaces it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactSelectActivity.this,
                                RegionSelectActivity.class);
                        RegionResult region = (RegionResult) view.getTag();
                        selectRegion = region;
                        intent.putExtra("region", region);
                        startActivityForResult(intent, 0);
                    }
                });
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                // The delete icon keeps its label row in its tag, and the row keeps its region in
                // its tag, so one click can remove both.
                ivDelete.setTag(view);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View parantView = (View) view.getTag();
                        RegionResult region = (RegionResult) parantView.getTag();
                        regions.remove(region);
                        regionLayout.removeView(parantView);
                    }
                });
                regionLayout.addView(view);
                regions.add(region);
            }
            // The tag is set in both cases, and the label shows the newest region. The filter
            // search then reruns with all conditions.
            view.setTag(region);
            TextView tvLable = (TextView) view.findViewById(R.id.tv_region);
            tvLable.setText(region.getResult());
            search_click();
        }
    }

    private void search_click() {
        // Builds three comma-prefixed id lists from the ticked ranks, the ticked works and
        // regions, then searches with them. If all three are empty, it only shows a toast. The
        // leading comma is passed on as is; for example, ticked ranks with ids 4 and 9 give
        // ",4,9".
        String rankid = "";
        for (int i = 0; i < rankSelectFlag.length; i++) {
            if (rankSelectFlag[i]) {
                rankid += ("," + ranks.get(i).getRankid());
            }
        }

        String workid = "";
        for (int i = 0; i < workSelectFlag.length; i++) {
            if (workSelectFlag[i]) {
                workid += ("," + works.get(i).getWorkid());
            }
        }
        // Each region adds its most specific choice: all selected cities when there are any,
        // otherwise the state, otherwise the country, with 0 meaning none chosen. A region with
        // none of these adds nothing.
        String regionid = "";
        for (int i = 0; i < regions.size(); i++) {
            RegionResult region = regions.get(i);
            if (region.getSelectCity() != null && region.getSelectCity().size() > 0) {
                Iterator<Integer> iterator = region.getSelectCity().iterator();
                while (iterator.hasNext()) {
                    regionid += ("," + String.valueOf(iterator.next()));
                }
            } else if (region.getSelectState() != 0) {
                regionid += ("," + String.valueOf(region.getSelectState()));
            } else if (region.getSelectCountry() != 0) {
                regionid += ("," + String.valueOf(region.getSelectCountry()));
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
        // Filter results replace searchList. An empty result leaves the list cleared and shows a
        // toast.
        searchList.clear();
        if (result.size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.search_contacts_result_null),
                    Toast.LENGTH_SHORT).show();
        } else {
            searchList.addAll(result);
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    // 点击部门列表的checkbox
    private ContactSelectAdapter.CheckBoxClickListener contactCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {
        // Applies a tree-page checkbox. The element's flag is set, and refreshSelected
        // restructures selectDeptElement before the controller updates its map; then the strip,
        // the list and the status are redrawn. In single-select mode the controller's selection is
        // cleared after refreshSelected and before the new pick is added.
        @Override
        public void onCheckBoxClick(DeptElement deptElement, boolean isSeleced) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            deptElement.setChecked(isSeleced);
            refreshSelected(deptElement, isSeleced);
            if (isOne == 1) {
                controller.removeAllSelected();
            }
            if (isSeleced) {
                controller.selectAllChildElement(deptElement, false);
                selectDeptElement.add(deptElement);
                refreshRootElement(deptElement);
            } else {
                selectDeptElement.remove(deptElement);
                controller.removeAllChildElement(deptElement, false);
            }
            bindSelectedView(true);
            adapter.notifyDataSetChanged();
            controller.checkStatus(contactList);
        }

        @Override
        public void onCheckBoxClick(ArrayList<DeptElement> deptList, boolean isSeleced) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            for (DeptElement deptElement : deptList) {
                deptElement.setChecked(isSeleced);
                refreshSelected(deptElement, isSeleced);
                if (isSeleced) {
                    controller.selectAllChildElement(deptElement, false);
                    selectDeptElement.add(deptElement);
                    refreshRootElement(deptElement);
                } else {
                    selectDeptElement.remove(deptElement);
                    controller.removeAllChildElement(deptElement, false);
                }
            }
            bindSelectedView(true);
            adapter.notifyDataSetChanged();
            controller.checkStatus(contactList);
        }
    };
    // 点击搜索列表的checkbox
    private ContactSelectAdapter.CheckBoxClickListener searchCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {
        // Filter-page checkbox: the controller is told with its search flag set, and unchecking
        // also clears checked ancestors. selectDeptElement is not changed.
        @Override
        public void onCheckBoxClick(DeptElement deptElement, boolean isSeleced) {
            deptElement.setChecked(isSeleced);
            if (isSeleced) {
                controller.selectAllChildElement(deptElement, true);
            } else {
                controller.removeAllChildElement(deptElement, true);
                refreshSearchRootElement(deptElement);
            }
            bindSelectedView(true);
            searchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCheckBoxClick(ArrayList<DeptElement> deptList, boolean isSeleced) {

        }
    };

    /**
     * Selections the controller applies go through the same listeners a checkbox click uses, so
     * both share one update path.
     */
    @Override
    public void setContactSelected(DeptElement deptElement, boolean isSeleced) {
        contactCheckBoxClick.onCheckBoxClick(deptElement, isSeleced);
    }

    @Override
    public void setContactSelected(ArrayList<DeptElement> deptList, boolean isSeleced) {
        contactCheckBoxClick.onCheckBoxClick(deptList, isSeleced);
    }

    @Override
    public void setSearchContactSelected(DeptElement deptElement, boolean isSeleced) {
        searchCheckBoxClick.onCheckBoxClick(deptElement, isSeleced);
    }

    /**
     * Click handler for one avatar in the strip; it holds that user's id.
     */
    class MemberRemoveListener implements View.OnClickListener {

        private int key;

        public MemberRemoveListener(int key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            // Only the controller's selected-contacts map changes. The list is then redrawn, the
            // strip is rebuilt without scrolling, and checkStatus reruns.
            controller.getSelectContacts().remove(Integer.valueOf(key));
            adapter.notifyDataSetChanged();
            bindSelectedView(false);
            controller.checkStatus(contactList);
        }

    }

    private void hiddenSearchMask() {
        // Takes focus with requestFocus only so it can clear it and hide the keyboard. The mask is
        // hidden either way, as long as searchText exists.
        if (searchText!=null) {
            if (searchText.requestFocus()) {
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
            ivSearchMask.setVisibility(View.GONE);
        }
    }

    private void showSearchMask() {
        // The mask fades in only when the field can take focus, the mask is currently gone and the
        // field is empty, so the animation does not restart while the mask is shown.
        if (searchText.requestFocus() && (ivSearchMask.getVisibility() == View.GONE)
                && TextUtils.isEmpty(searchText.getText())) {
            ivSearchMask.setVisibility(View.VISIBLE);
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.search_mask_alpha);
            ivSearchMask.startAnimation(mAnimation);
        }
    }

    public void AddFreqContactc() {
    }

    /** 处理导航栏点击 */
    void onNaviItemClick(int positin) {
        // Position 0 cuts the path back to the root and reloads the controller's initial list. Any
        // other position except the last cuts the path after it and reloads that level through
        // openByParentid. Selecting the last entry changes nothing.
        if (positin == 0) { // 点击通讯录
            for (int i = naviItems.size() - 1; i > 0; i--) {
                naviItems.remove(i);
            }

            naviItemAdapter.notifyDataSetChanged();
            contactList.clear();
            contactList.addAll(controller.getInitializeList());
            AddFreqContactc();
            adapter.notifyDataSetChanged();
            controller.checkStatus(contactList);
            String s = (String) naviItems.get(naviItems.size() - 1).get("ItemName");

        } else {
            int total = naviItems.size();
            if (positin != total - 1) { // 不是最后一个
                for (int i = total - 1; i > positin; i--) {
                    naviItems.remove(i);
                }

                int deptid = (Integer) naviItems.get(positin).get("ItemID");
                openByParentid(deptid, positin);
                String s = (String) naviItems.get(naviItems.size() - 1).get("ItemName");
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back moves one breadcrumb up instead of closing. With path [root, A, B] it calls
        // onNaviItemClick(1) and leaves [root, A]; from [root, A] it returns to the root and
        // restores the breadcrumb bar. At the root, super.back() runs. The back key is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键

            if (naviItems != null && naviItems.size() > 1) {
                onNaviItemClick(naviItems.size() - 2);
                if (naviItems.size() == 1) { // 返回到第一层
                    naviView.setVisibility(View.VISIBLE);
                    orgTabs.setVisibility(View.GONE);
                }
            } else {
                super.back();

            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 初始化导航树
     */
    private void resetTreeElement() {
        // Reloads the top level of the tree. While the app waits for login, the list is only
        // emptied. Otherwise the level-0 elements from getDeptElement(0, 0, null) fill the list,
        // the path is cut back to the root and the breadcrumbs show. The frequent-contact change
        // flag is cleared and the check-all button is hidden.
        if (ECloudApp.i().isLoginAndWait) {
            if (contactList != null) {
                contactList.clear();
                adapter.notifyDataSetChanged();
            }
            AddFreqContactc();
            return;
        }
        if(contactList!=null){
            contactList.clear();
            ArrayList<DeptElement> elements = controller
                    .getDeptElement(0, 0, null);
            if(elements==null)
                return;
            for (DeptElement el : elements) {
                if (el.getId() != 220810)
                    contactList.add(el);
            }
            AddFreqContactc();
            adapter.notifyDataSetChanged();
            // Scrolls the list back to its first row.
            listView.setSelection(0);
        }
        if (naviItems != null) {
            for (int i = naviItems.size() - 1; i > 0; i--) {
                naviItems.remove(i);
            }

            naviItemAdapter.notifyDataSetChanged();

        }
        navigation_layout.setVisibility(View.VISIBLE);
        app.SetIsFreqConChanged(false);
        checkButton.setVisibility(View.GONE);
    }

    private void openByParentid(int parentid, int index) {
        ArrayList<DeptElement> elements = null;
        // A positive id is a department. A temporary parent DeptElement is built from the
        // breadcrumb label at level index - 1, so the children load at level index. For example,
        // entry [1] with id 12 calls getDeptElement(12, 1, dp).
        if (parentid > 0) {
            DeptElement dp = new DeptElement(parentid,
                    (String) naviItems.get(index)
                            .get("ItemName"),
                    0, index - 1, null);
            elements = controller.getDeptElement(parentid,
                    index, dp);
            dp.setChildElements(elements);
        } else if (parentid == -1) { // 常用联系人
            if (index == 1) {
                elements = controller.getFavoriteContact(userid);
            }
        } else if (parentid == -2) { // 常用部门
            if (index == 1) {
                elements = controller.getFavoriteDept(userid);
            }
        } else if (parentid == -3) {
            if (index == 1) {
                elements = controller.getFreqGroup(userid);
            }
        } else if (parentid == -4) {
            if (index == 1) {
                elements = controller.getFixGroup(userid);
                if ((elements != null) && (elements.size() > 0)) {
                    ContactSortUtils.sortContact(elements);
                }
            }
        }

        // Non-empty results are sorted and shown. Both adapters are then notified, and the list
        // scrolls to the top.
        contactList.clear();
        if (elements != null) {
            if (elements.size() > 0) {
                ContactSortUtils.sortContact(elements);
                contactList.addAll(elements);
            }
        }
        naviItemAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        controller.checkStatus(contactList);
    }

    /**
     * RecyclerView adapter over the outer naviItems field, read afresh on each call, so after
     * notifyDataSetChanged it follows changes to the path and replacement of the list.
     */
    class NaviAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public NaviAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            View convertView = inflater.inflate(R.layout.im_dept_navinode, parent, false);
            return new NaviViewHolder(convertView);
        }

        @SuppressLint("ResourceType")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            HashMap<String, Object> map = naviItems.get(position);
            NaviViewHolder naviViewHolder = (NaviViewHolder) holder;
            String itemName = (String) map.get("ItemName");
            // Newlines and spaces are stripped from the label for display only; the stored name is
            // unchanged.
            itemName = itemName.replace("\n", "").replace(" ", "");
            naviViewHolder.item_tv_nav_name.setText(itemName);
            naviViewHolder.item_tv_nav_name.setTextColor(ContextCompat.getColor(context, R.color.org_nav_un_select));
            naviViewHolder.item_iv_next.setVisibility(View.VISIBLE);
            // The last entry is highlighted without a trailing arrow when it lies below the root,
            // and so is the root when it is the only entry. Every other entry shows the arrow in
            // the unselected color.
            if (position == naviItems.size() - 1 && position > 0 || naviItems.size() == 1) {
                naviViewHolder.item_iv_next.setVisibility(View.GONE);
                naviViewHolder.item_tv_nav_name.setTextColor(ContextCompat.getColor(context, R.color.org_nav_select));
            }
            naviViewHolder.item_rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while the app waits for login. Otherwise this matches
                    // onNaviItemClick, except that position 0 goes through resetTreeElement, which
                    // reloads the top-level departments. position is the value captured when the
                    // row was bound.
                    if (ECloudApp.i().isLoginAndWait) {
                        return;
                    }
                    naviView.setVisibility(View.VISIBLE);
                    orgTabs.setVisibility(View.GONE);
                    if (position == 0) { // 点击通讯录
                        for (int i = naviItems.size() - 1; i > 0; i--) {
                            naviItems.remove(i);
                        }

                        naviItemAdapter.notifyDataSetChanged();
                        resetTreeElement();

                        naviView.setVisibility(View.VISIBLE);
                        orgTabs.setVisibility(View.GONE);
                        String s = (String) naviItems.get(naviItems.size() - 1).get(
                                "ItemName");
                    } else {
                        int total = naviItems.size();
                        if (position != total - 1) { // 不是最后一个
                            for (int i = total - 1; i > position; i--) {
                                naviItems.remove(i);
                            }

                            int deptid = (Integer) naviItems.get(position).get("ItemID");
                            openByParentid(deptid, position);
                            String s = (String) naviItems.get(naviItems.size() - 1).get(
                                    "ItemName");
                        }
                    }
                }
            });
        }

        /**
         * Holds the label, the arrow and the clickable root of one breadcrumb row.
         */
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

    @Override
    public void setCheckAllButton(boolean hasElement, boolean isAllCheck) {
        if (hasElement) {
            this.isAllchose = isAllCheck;
            if (isAllCheck) {
                checkButton.setImageResource(R.drawable.contant_remove_all);
            } else {
                checkButton.setImageResource(R.drawable.contant_add_all);
            }
            if (TextUtils.isEmpty(searchText.getText().toString())) {
                checkButton.setVisibility(View.VISIBLE);
            }
        } else {
            checkButton.setVisibility(View.GONE);
        }
    }

    private void cleanImageCache() {
        // Recycles each bitmap not yet recycled, asks the VM to collect with System.gc(), then
        // empties the map.
        for (Bitmap bitmap : imageCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
    }

    private void cleanNowImageCache() {
        // Same as cleanImageCache, for nowImageCache. It runs before each rebuild of that cache
        // and in onDestroy.
        for (Bitmap bitmap : nowImageCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        nowImageCache.clear();
    }

    /**
     * Created with the activity on the main thread, so album updates from the observer are handled
     * on the UI thread. The list is redrawn, nowImageCache is rebuilt as after a drill-in, and the
     * avatar strip is rebound without scrolling.
     */
    private Handler albumUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
            cleanNowImageCache();
            for (DeptElement dept : contactList) {
                if (dept.getElementType() == 1) {
                    Bitmap bitmap = FileHelper.readUserAlbum(dept.getId(), 90, 120, 1);
                    if (bitmap != null) {
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10.0F);
                        nowImageCache.put(dept.getId(), bitmap);
                    }
                }
            }
            // 用来更新下边显示的图片
            bindSelectedView(false);
        }
    };
}
