/*
 * Shows a screen with two entries for file handling, recent files and local files. Clicking an
 * entry starts FileHelperActivity or LocalFileActivity. The activity keeps no state of its own
 * beyond the two layout views.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;

/**
 * 文件处理入口：最近文件与本地文件
 */
public class FileActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout recent_file,local_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_activity);
        init();
    }

    @Override
    protected String getTAG() {
        // Returns null, so this activity supplies no tag to BaseActivity.
        return null;
    }

    private void init() {
        recent_file=(LinearLayout)findViewById(R.id.recent_file);
        local_file=(LinearLayout)findViewById(R.id.local_file);
        recent_file.setOnClickListener(this);
        local_file.setOnClickListener(this);

        // Runs after both click listeners are attached, and the header must be set up before
        // setTopTitle can set its title.
        initHeader();
        setTopTitle("文件处理");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks from any other view start nothing.
        if (v.getId() == R.id.recent_file){
            Intent intent=new Intent(this, FileHelperActivity.class);
            startActivity(intent);
        }else if(v.getId()==R.id.local_file){
            Intent intent=new Intent(this, LocalFileActivity.class);
            startActivity(intent);

        }
    }
}
