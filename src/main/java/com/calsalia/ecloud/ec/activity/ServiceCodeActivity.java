/*
 * Lists the platforms that platformDAO.getServivceCode returns for the current userid, and opens
 * PlatformChatActivity for the row the user taps. The query runs in an AsyncTask's background
 * step. Its result is copied into listData, the same list object the ServiceCodeAdapter was built
 * with, so notifyDataSetChanged is enough to redraw the rows. A tap copies that platform's id,
 * title, description and image path into Intent extras.
 */
package com.calsalia.ecloud.ec.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.adapter.ServiceCodeAdapter;
import com.calsalia.ecloud.ec.model.Platform;
import com.calsalia.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;

public class ServiceCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "ServiceCodeActivity";
    private ListView serviceListView;
    /**
     * The adapter keeps this reference, so the code here only changes the list in place with clear
     * and addAll and never assigns a new list.
     */
    private List<Platform> listData = new ArrayList<Platform>();
    private PlatFormDao platformDAO;


    private ServiceCodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_code);
        // The shared PlatFormDao instance is fetched before loadData, because the background task
        // calls it.
        platformDAO = PlatFormDao.getInstance();
        initView();
        loadData();
    }

    private void initView() {
        initHeader();
        setTopTitle(R.string.org_header_name);
        hiddenFunctionButton();
        serviceListView = (ListView) findViewById(R.id.service_listview);
        serviceListView.setOnItemClickListener(this);
        adapter = new ServiceCodeAdapter(this, listData, serviceListView);
        serviceListView.setAdapter(adapter);
    }

    private void loadData() {
        new AsyncTask<Void, Void, List<Platform>>() {

            @Override
            protected List<Platform> doInBackground(Void... params) {
                // userid is not declared in this class, so it comes from BaseActivity. This call
                // runs off the main thread.
                return platformDAO.getServivceCode(userid);
            }

            @Override
            protected void onPostExecute(List<Platform> result) {
                // Clearing before addAll replaces the rows instead of appending to them, so
                // running the task again does not duplicate entries.
                listData.clear();
                listData.addAll(result);
                adapter.notifyDataSetChanged();
            }

        }.execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into listData, the list the adapter shows.
        Platform pf = listData.get(position);
        Intent intent = new Intent(this, PlatformChatActivity.class);
        // These extra keys (pid, subject, desc, imagePath) are the same names that ServiceCodeInfo
        // reads from its Intent.
        intent.putExtra("pid", pf.getPid());
        intent.putExtra("subject", pf.getTitle());
        intent.putExtra("desc", pf.getDesc());
        intent.putExtra("imagePath", pf.getImgpath());
        startActivity(intent);
    }

    @Override
    protected String getTAG() {

        return TAG;
    }

}
