/*
 * Lists the names from rangedata as rows with a tick, and ticks each row that equals defaultNAME.
 * Tapping a row saves its name as defaultNAME2 in the preferences named by R.string.packagename.
 * The name is also returned as defaultNAME with RESULT_OK, and the screen closes. Without
 * rangedata, or with an empty list, the only row is defaultNAME itself.
 */
package com.calsalia.ecloud.im.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.adapter.SelectListAdapter;
import com.calsalia.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈分享"谁可以看"：从rangedata中选一个范围，存为defaultNAME2后返回
 */
public class ShareMomentRangeAcitvity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ShareMomentRange";
    private List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_moment_range);
        initHeader();
        setTopTitle("谁可以看");
        hiddenFunctionButton();
        Intent intent = getIntent();
        ArrayList<String> rangeData = intent.getStringArrayListExtra("rangedata");
        String defaultName = intent.getStringExtra("defaultNAME");
        if (rangeData == null || rangeData.isEmpty()) {
            rangeData = new ArrayList<String>();
            rangeData.add(defaultName);
        }
        for (String name : rangeData) {
            // The tick comes from string equality, so if the list holds the default name twice,
            // both rows are ticked.
            listData.add(new SelectItemHolder(name, name.equals(defaultName)));
        }
        ListView listView = (ListView) findViewById(R.id.share_moment_range_listview);
        listView.setAdapter(new SelectListAdapter(this, listData));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = listData.get(position).getName();
        // commit writes the value before the result is set and the activity finishes, so the
        // caller can read defaultNAME2 as soon as it gets the result.
        getSharedPreferences(getResources().getString(R.string.packagename), 0).edit()
                .putString("defaultNAME2", name).commit();
        // Leaving with Back skips this line, and the caller then gets RESULT_CANCELED with no
        // data.
        setResult(RESULT_OK, new Intent().putExtra("defaultNAME", name));
        finish();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
