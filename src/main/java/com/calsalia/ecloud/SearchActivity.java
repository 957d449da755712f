/*
 * Shows live contact search results in three sections: common contacts (type 0), contacts (type 1)
 * and groups (type 2). Each text change resets the search and passes the query to
 * SearchController. The controller answers through the SearchScreen callbacks refreshQueryResult
 * and notifyUserStatus. Each section shows at most three rows and a "more" link that opens
 * SearchMoreActivity for that type. Online-status updates go through a Handler and change only
 * rows in the contact section.
 */
package com.calsalia.ecloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.ecloud.controller.SearchController;
import com.calsalia.ecloud.im.activity.adapter.SearchMoreRecycleAdapter;
import com.calsalia.ecloud.model.ContactSearchModel;
import com.calsalia.ecloud.model.UserStatus;
import com.calsalia.ecloud.ui.SearchScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SearchController receives this activity as both context and screen, which is how results reach
 * refreshQueryResult and notifyUserStatus.
 */
public class SearchActivity extends BaseActivity implements SearchScreen,View.OnClickListener {

    private final static int CODE_REFRESH_USER_STATUS = 100;
    private SearchController controller;

    private ImageView clearInput;
    private EditText searchText;
    private TextView cancelBack;
    /**
     * The three sections: each trio below lists common contacts, contacts and groups in that
     * order. Each section layout holds a label, a "more" link and its own RecyclerView.
     */
    private LinearLayout commonContactLayout,contactLayout,groupLayout;
    private RecyclerView commonContactRv,contactRv,groupRv;
    private SearchMoreRecycleAdapter commonContactAdapter,contactAdapter,groupAdapter;
    private LinearLayoutManager commonContactManager,contactManager,groupManager;
    private NestedScrollView nestedScrollView;

    /**
     * Created with the activity, so it runs on the main thread's looper. Status maps posted by
     * notifyUserStatus are therefore applied to the adapter on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_REFRESH_USER_STATUS:
                        // Keys are contact ids and values their status. Only contactAdapter is
                        // searched, so common contacts and groups keep their old online state.
                        Map<Integer, UserStatus> data = (Map <Integer, UserStatus>)msg.obj;
                        Iterator<Integer> iterator = data.keySet().iterator();
                        ArrayList<ContactSearchModel> recommend = contactAdapter.getData();
                        while(iterator.hasNext()) {
                            Integer key = iterator.next();
                            UserStatus userStatus = data.get(key);
                            int onLinetype = userStatus.getOnLinetype();
                            // Probe holding only the id. indexOf finds a row only if
                            // ContactSearchModel equality matches on that id.
                            ContactSearchModel m = new ContactSearchModel();
                            m.setContactId("" + key);
                            int index = recommend.indexOf(m);
                            if(index != -1) {
                                int oldOnLineType = recommend.get(index).getOnLineType();
                                // Example: status for key 42 says 1 while row 2 shows 0. Row 2 is
                                // set to 1 and only that row is redrawn. An unchanged type causes
                                // no redraw.
                                if(oldOnLineType != onLinetype) {
                                    recommend.get(index).setOnLineType(onLinetype);
                                    contactAdapter.notifyItemChanged(index);
                                }
                            }
                        }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The order matters. The controller must exist before initData's resetSearch calls it.
     * initView must run first because initData attaches adapters to the RecyclerViews it found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.controller = new SearchController(this, this);
        this.controller.initialize();
        initView();
        initData();
    }

    private void initData() {
        commonContactManager = new LinearLayoutManager(SearchActivity.this);
        commonContactAdapter = new SearchMoreRecycleAdapter(SearchActivity.this);
        // For each list, nested scrolling is disabled so the outer NestedScrollView scrolls all
        // three sections as one page. Auto-measure lets each list take the height of its rows
        // inside it.
        commonContactManager.setSmoothScrollbarEnabled(true);
        commonContactManager.setAutoMeasureEnabled(true);
        commonContactRv.setLayoutManager(commonContactManager);
        commonContactRv.setHasFixedSize(true);
        commonContactRv.setNestedScrollingEnabled(false);
        commonContactRv.setAdapter(commonContactAdapter);

        contactManager = new LinearLayoutManager(SearchActivity.this);
        contactAdapter = new SearchMoreRecycleAdapter(SearchActivity.this);
        contactManager.setSmoothScrollbarEnabled(true);
        contactManager.setAutoMeasureEnabled(true);
        contactRv.setLayoutManager(contactManager);
        contactRv.setHasFixedSize(true);
        contactRv.setNestedScrollingEnabled(false);
        contactRv.setAdapter(contactAdapter);

        groupManager = new LinearLayoutManager(SearchActivity.this);
        groupAdapter = new SearchMoreRecycleAdapter(SearchActivity.this);
        groupManager.setSmoothScrollbarEnabled(true);
        groupManager.setAutoMeasureEnabled(true);
        groupRv.setLayoutManager(groupManager);
        groupRv.setHasFixedSize(true);
        groupRv.setNestedScrollingEnabled(false);
        groupRv.setAdapter(groupAdapter);

        // Starts with every "more" link hidden and the controller's search state reset.
        resetSearch();


    }

    private void initView(){
        nestedScrollView = (NestedScrollView)findViewById(R.id.ns_scroll);
        searchText = (EditText)findViewById(R.id.et_search);
        clearInput = (ImageView)findViewById(R.id.iv_clear_input);
        cancelBack = (TextView)findViewById(R.id.tv_search_cancel);

        commonContactLayout = (LinearLayout)findViewById(R.id.layout_common_contact);
        contactLayout = (LinearLayout)findViewById(R.id.layout_contact);
        groupLayout = (LinearLayout)findViewById(R.id.layout_group);

        // All three sections contain a RecyclerView with the same id, so each lookup is scoped to
        // its section layout. A lookup on the whole activity would return just the first one.
        commonContactRv = (RecyclerView)commonContactLayout.findViewById(R.id.rv_contact_container);
        contactRv = (RecyclerView)contactLayout.findViewById(R.id.rv_contact_container);
        groupRv = (RecyclerView)groupLayout.findViewById(R.id.rv_contact_container);

        searchText.requestFocus();

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchParam = s.toString();
                // Non-empty text shows the clear button. Empty text also hides all three sections.
                // Both paths still reset and search, so an empty query reaches the controller too.
                if(searchParam.length() > 0){
                    clearInput.setVisibility(View.VISIBLE);
                } else {
                    commonContactLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                    clearInput.setVisibility(View.GONE);
                }
                // Reset first so the previous query's "more" links stay hidden until new results
                // arrive.
                resetSearch();
                controller.searchContact(searchParam);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        clearInput.setOnClickListener(this);
        cancelBack.setOnClickListener(this);


        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the results drops focus and hides the keyboard. Returning false
                // leaves the event to the scroll view, so scrolling still works.
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected String getTAG() {
        return SearchActivity.class.getSimpleName();
    }

    @Override
    public void notifyUserStatus(Map users) {
        Message message = Message.obtain();
        message.what = CODE_REFRESH_USER_STATUS;
        message.obj = users;
        handler.sendMessage(message);
    }

    @Override
    public void refreshQueryResult(ArrayList<ContactSearchModel> result) {
        // A null result leaves the current sections untouched. Items whose type is not 0, 1 or 2
        // appear in no section.
        if (result != null) {
            List<ContactSearchModel> commonContacts = new ArrayList<ContactSearchModel>();
            List<ContactSearchModel> contact = new ArrayList<ContactSearchModel>();
            List<ContactSearchModel> group = new ArrayList<ContactSearchModel>();
            for (ContactSearchModel model : result){
                if (model.getContactType() == 0) {
                    commonContacts.add(model);
                }
                if (model.getContactType() == 1){
                    contact.add(model);
                }
                if (model.getContactType() == 2){
                    group.add(model);
                }
            }
            // Caps each section at three rows. Example: 5 contacts keep the first 3 as a subList
            // view of the list, while 2 contacts keep both.
            commonContacts = commonContacts.size() >= 3 ? commonContacts.subList(0, 3) : commonContacts;
            contact = contact.size() >= 3 ? contact.subList(0, 3) : contact;
            group = group.size() >= 3 ? group.subList(0, 3) : group;

            // All three sections are redrawn on every result, so a type with no matches hides its
            // section.
            handlerResultData(getString(R.string.search_common_contact), commonContactLayout, commonContacts, commonContactAdapter);
            handlerResultData(getString(R.string.search_contact), contactLayout, contact, contactAdapter);
            handlerResultData(getString(R.string.search_group), groupLayout, group, groupAdapter);
        }
    }

    private void handlerResultData(String labelName, LinearLayout layout, final List<ContactSearchModel> commonContacts, SearchMoreRecycleAdapter adapter) {
        // Hidden first so an empty list leaves the section hidden. In that case the adapter keeps
        // its old rows but they are not visible.
        layout.setVisibility(View.GONE);
        if (commonContacts.size() > 0){
            layout.setVisibility(View.VISIBLE);
            TextView TvLabelName = (TextView)layout.findViewById(R.id.tv_label_name);
            TvLabelName.setVisibility(View.VISIBLE);
            TvLabelName.setText(labelName);

            TextView more = (TextView)layout.findViewById(R.id.tv_more);
            more.setText(getString(R.string.search_more) + labelName);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, SearchMoreActivity.class);
                    // All items in this list share one contact type, so the first item's type
                    // tells SearchMoreActivity which kind to list. The query is read from the
                    // field at click time.
                    intent.putExtra("searchType", commonContacts.get(0).getContactType());
                    intent.putExtra("searchParam", searchText.getText().toString());
                    startActivity(intent);
                }
            });
            more.setVisibility(View.VISIBLE);
            // Lists arrive capped at three, so "more" stays visible only when a type had three or
            // more matches.
            if (commonContacts.size() < 3){
                more.setVisibility(View.GONE);
            }
            adapter.clearAll();
            adapter.addAll(commonContacts);
        }
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_clear_input:
                // Setting empty text fires the TextWatcher, which hides the sections and runs an
                // empty search.
                searchText.setText("");
                break;
            case R.id.tv_search_cancel:
                finish();
                break;
        }
    }

    private void resetSearch() {
        // Only the "more" links are hidden here. Sections and adapters keep their rows until the
        // next results replace them.
        controller.resetSearch();
        commonContactLayout.findViewById(R.id.tv_more).setVisibility(View.GONE);
        contactLayout.findViewById(R.id.tv_more).setVisibility(View.GONE);
        groupLayout.findViewById(R.id.tv_more).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the initialize call in onCreate, the controller's counterpart lifecycle step.
        this.controller.destroy();
    }
}
