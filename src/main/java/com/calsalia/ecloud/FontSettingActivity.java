/*
 * Shows a single-choice list of three font family names and stores the chosen row index as the
 * font setting in the shared ConfigInfo. The list opens with the saved index marked, and each tap
 * clears every row, marks the tapped one and refreshes the adapter.
 */
package com.calsalia.ecloud;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.calsalia.ecloud.ec.activity.adapter.SelectListAdapter;
import com.calsalia.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.ArrayList;
import java.util.List;

public class FontSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "FontSettingActivity";
    private ToggleButton sysFont;
    private ListView fontListView;
    private SelectListAdapter adapter;
    private List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_set);
        initHeader();
        hiddenFunctionButton();
        setTopTitle("字体选择");
        initView();
    }

    private void initView() {
        fontListView = (ListView) findViewById(R.id.font_listview);
        fontListView.setOnItemClickListener(this);
        // The adapter gets the same list object, so rows added after setAdapter still appear.
        adapter = new SelectListAdapter(this, listData);
        fontListView.setAdapter(adapter);
        listData.add(new SelectItemHolder("sans", false));
        listData.add(new SelectItemHolder("serif", false));
        listData.add(new SelectItemHolder("monospace", false));

        // The saved index picks the row, so it must be 0 to 2; any other value makes get throw.
        int index = app.getConfigInfo().getFont();
        listData.get(index).setSelected(true);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing every row first keeps exactly one row marked.
        for (SelectItemHolder itemHolder :
                listData) {
            itemHolder.setSelected(false);
        }
        listData.get(position).setSelected(true);
        adapter.notifyDataSetChanged();
        // Only the in-memory ConfigInfo changes here; the position matches the row order added in
        // initView.
        app.getConfigInfo().setFont(position);
    }


}
