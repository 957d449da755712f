/*
 * Runs a paged contact search whose text comes from the launching intent and is re-run on every
 * edit. The text watcher clears the adapter and controller state, then asks SearchController for
 * the first page. Scrolling to the end asks for the next page and shows a loading footer.
 * SearchController calls back into refreshQueryResult with each page and into notifyUserStatus
 * with online-status maps. The isRequesting flag and the footer view are shared between the scroll
 * listener and the callbacks, so that only one page request is in flight at a time.
 */
package com.calsalia.ecloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.controller.SearchController;
import com.calsalia.ecloud.im.activity.adapter.SearchMoreRecycleAdapter;
import com.calsalia.ecloud.model.ContactSearchModel;
import com.calsalia.ecloud.model.UserStatus;
import com.calsalia.ecloud.ui.SearchScreen;
import com.calsalia.ecloud.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchMoreActivity extends BaseActivity implements SearchScreen, View.OnClickListener {
    /**
     * The message code that handleMessage uses to recognise a user-status update posted by
     * notifyUserStatus.
     */
    private static final int CODE_REFRESH_USER_STATUS = 100;
    private ImageView clearInput;
    private TextView cancelBack;
    private EditText searchText;
    private SearchController controller;
    /**
     * The last text typed into the search box, set by the text watcher after each search starts;
     * the scroll listener reuses it to ask for more pages.
     */
    private String searchParam = "";
    private RecyclerView searchResultView;
    private SearchMoreRecycleAdapter searchMoreRecycleAdapter;
    /**
     * True from the moment a next-page request is sent until refreshQueryResult receives any
     * result, including null; while it is set, scrolling to the end sends no new request.
     */
    private boolean isRequesting = false;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout loadingMoreLayout;
    private LinearLayout root;
    /**
     * The search category taken from the intent extra "searchType", or -1 when the extra is
     * absent; it is passed with every searchContact call.
     */
    private int moreType;

    public SearchMoreActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        // The controller must exist before setText below, because setText fires the text watcher,
        // which calls controller.searchContact.
        controller = new SearchController(this, this);
        controller.initialize();
        // Read before the search text is set, so the first search triggered by setText already
        // carries the right category.
        moreType = getIntent().getIntExtra("searchType", -1);
        // initView must run before setText, since it assigns searchText and installs the watcher
        // that starts the search.
        initView();
        // This local variable hides the field; the field is filled only when the watcher runs.
        String searchParam = getIntent().getStringExtra("searchParam");
        searchText.setText(searchParam);
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.activity_search_more);
        // The footer is inflated once and has no parent; it is attached to root only while a next
        // page is loading.
        loadingMoreLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_layout, null, false);
        searchText = (EditText) findViewById(R.id.et_search);
        clearInput = (ImageView) findViewById(R.id.iv_clear_input);
        cancelBack = (TextView) findViewById(R.id.tv_search_cancel);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchParam = s.toString();
                if (searchParam.length() > 0) {
                    clearInput.setVisibility(View.VISIBLE);
                } else {
                    clearInput.setVisibility(View.GONE);
                }
                // Every change to the text starts over: the adapter rows, the controller's paging
                // state and any footer are dropped before the first page for the new text is
                // requested.
                resetSearch();
                controller.searchContact(searchParam, moreType);
                SearchMoreActivity.this.searchParam = searchParam;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearInput.setOnClickListener(this);
        cancelBack.setOnClickListener(this);
        searchResultView = (RecyclerView) findViewById(R.id.rl_search_list);
        linearLayoutManager = new LinearLayoutManager(this);
        searchResultView.setLayoutManager(linearLayoutManager);
        searchMoreRecycleAdapter = new SearchMoreRecycleAdapter(this);
        searchResultView.setAdapter(searchMoreRecycleAdapter);
        searchResultView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returning false lets the RecyclerView still get the touch, so scrolling works
                // while the keyboard is hidden.
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                return false;
            }
        });

        searchResultView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // The lookup fires when the last visible position is at least itemCount - 1
                    // (with 20 rows, a last visible position of 19 passes), when no request is
                    // pending, and only when controller.isNumeric accepts the current text. An
                    // empty list also passes, because findLastVisibleItemPosition gives -1 and -1
                    // >= -1.
                    if (lastPosition >= linearLayoutManager.getItemCount() - 1 && !isRequesting && controller.isNumeric(searchParam)) {
                        // The footer is appended as root's last child at a height of 64 dp
                        // converted by DensityUtil.dip2px; removeFooterView depends on it being
                        // last.
                        root.addView(loadingMoreLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.dip2px(SearchMoreActivity.this, 64)));
                        // This is cleared only in refreshQueryResult when a result arrives.
                        isRequesting = true;
                        controller.searchContact(searchParam,moreType);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    protected String getTAG() {
        return SearchMoreActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_input:
                searchText.setText("");
                break;
            case R.id.tv_search_cancel:
                finish();
                break;
        }
    }

    @Override
    public void notifyUserStatus(Map users) {
        // The status map is handed to the handler so that the adapter rows and their
        // notifyItemChanged calls are updated on the thread that created the activity.
        android.os.Message message = android.os.Message.obtain();
        message.what = CODE_REFRESH_USER_STATUS;
        message.obj = users;
        handler.sendMessage(message);
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that built the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_REFRESH_USER_STATUS:
                    Map userStatusMap = (Map) msg.obj;
                    Iterator it = userStatusMap.keySet().iterator();
                    ArrayList<ContactSearchModel> contactAdapterData = searchMoreRecycleAdapter.getData();
                    while (it.hasNext()) {
                        // Map keys are taken to be Integer contact ids, and values UserStatus
                        // objects; other types would fail the casts.
                        Integer contactId = (Integer) it.next();
                        UserStatus userStatus = (UserStatus) userStatusMap.get(contactId);
                        int onLineType = userStatus.getOnLinetype();
                        // The probe row carries only the contact id as a string (key 1024 becomes
                        // "1024"), so indexOf finds a row only if ContactSearchModel equality
                        // compares contact ids.
                        ContactSearchModel contactSearchModel = new ContactSearchModel();
                        contactSearchModel.setContactId(contactId+ "");
                        int position = contactAdapterData.indexOf(contactSearchModel);
                        if (position != -1) {
                            // Only rows whose online type has changed are updated and redrawn, so
                            // unchanged statuses cause no rebinding.
                            if (contactAdapterData.get(position).getOnLineType() != onLineType) {
                                contactAdapterData.get(position).setOnLineType(onLineType);
                                searchMoreRecycleAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void refreshQueryResult(ArrayList<ContactSearchModel> dataList) {
        // A null result keeps the current list, drops the loading footer and allows a new request.
        if (dataList == null) {
            removeFooterView();
            isRequesting = false;
            return;
        }
        // An empty page means nothing more was found; a toast says so, and the list is kept as it
        // is.
        if(dataList.size()==0){
            Toast.makeText(SearchMoreActivity.this, "已经没有啦", Toast.LENGTH_SHORT).show();
        }
        removeFooterView();
        isRequesting = false;
        // New entries are handed to the adapter's addAll; clearing the list happens only through
        // resetSearch.
        searchMoreRecycleAdapter.addAll(dataList);
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    private void resetSearch() {
        searchMoreRecycleAdapter.clearAll();
        // Resets the controller's paging as well as the adapter, so the next searchContact begins
        // from the first page.
        controller.resetSearch();
        removeFooterView();
    }

    private void removeFooterView() {
        ViewParent parent = loadingMoreLayout.getParent();
        // A non-null parent means the footer is attached. The last child of root is removed
        // because the scroll listener always appends the footer at the end.
        if (parent != null) {
            root.removeViewAt(root.getChildCount() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }
}
