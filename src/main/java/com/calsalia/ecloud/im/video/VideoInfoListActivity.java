/*
 * Lists every .mp4 file found under FileHelper.ecloud_root in a grid, lets the user tick at most
 * one, and returns its path. loadImage must run before initView, because the adapter and the title
 * are built from allVideoList and folderName. Ticks reach onImageSelect, which enforces MAX_SELECT
 * and updates the buttons. call() and the send handler return the selected path as "paths" with
 * RESULT_OK, and the other button removes the ticked items from the list.
 */
package com.calsalia.ecloud.im.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.multimage.MuiltImageUtil;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class VideoInfoListActivity extends BaseActivity implements VideoFolderListAdapter.ImageSelectListener,
        OnItemClickListener, OnClickListener {
    private String TAG = "VideoFolderListActivity";


    private CheckBox originCheckBox;
    private TextView previewButton;
    private TextView sendButton;
    private GridView gridView;
    private VideoFolderListAdapter adapter;

    private String folderName;

    private long imageSize = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_folder_list_layout);

        loadImage();
        initView();
    }

    private void initView() {
        initHeader();
        setTopTitle(folderName);
        hiddenFunctionButton();
        // Stays disabled until something is selected. onImageSelect and the remove branch of
        // onClick switch it.
        funTextButton.setClickable(false);
        originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
        previewButton = (TextView) findViewById(R.id.pic_preview);
        sendButton = (TextView) findViewById(R.id.pic_send);
        gridView = (GridView) findViewById(R.id.gallery_list_gridview);
        // The adapter receives the same list object, so removals in onClick reach it through
        // notifyDataSetChanged.
        adapter = new VideoFolderListAdapter(this, allVideoList, gridView);
        gridView.setAdapter(adapter);
        adapter.setImageSelectListener(this);
        gridView.setOnItemClickListener(this);
        previewButton.setVisibility(View.VISIBLE);
        // Send stays hidden until refreshFunctionView finds a selection.
        sendButton.setVisibility(View.GONE);
        sendButton.setText(this.getResources().getString(R.string.chat_lable_send));
        previewButton.setOnClickListener(this);
        previewButton.setText("删除");
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void call() {
        // With MAX_SELECT at 1, at most one item is selected. If none is, paths is null.
        String paths = getSelectedPath(allVideoList);
        Intent intent = new Intent();
        intent.putExtra("paths", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Scans the whole list and keeps the last selected path, so if several were selected, the one
     * latest in list order would win.
     */
    private String getSelectedPath(List<VideoInfoItem> listData) {
        String selectPath = null;
        for (VideoInfoItem item : listData) {
            if (item.isSelected()) {
                selectPath = item.getFilePath();
            }

        }
        return selectPath;
    }

    private List<VideoInfoItem> allVideoList = null;

    private int MAX_SELECT = 1;

    @Override
    protected String getTAG() {
        return TAG;
    }

    private void loadImage() {
        folderName = "小视频";
        allVideoList = new ArrayList<VideoInfoItem>();
        getVideoFile(allVideoList, new File(FileHelper.ecloud_root));

    }

    /**
     * Uses listFiles with a FileFilter as a walker. The returned array is discarded, and matches
     * are collected by the filter adding to list as a side effect, depth first in the order
     * listFiles yields. A file with no dot in its name is skipped. If the directory cannot be
     * listed, listFiles returns null and nothing is added.
     */
    private void getVideoFile(final List<VideoInfoItem> list, File file) {

        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String tmp = file.getName();
                // The suffix is taken from the last dot, so "a.b.mp4" gives ".mp4".
                int pos = tmp.lastIndexOf('.');
                if (pos != -1 && !file.isDirectory()) {
                    tmp = tmp.substring(pos);
                    if (tmp.equalsIgnoreCase(".mp4")) {
                        VideoInfoItem vi = new VideoInfoItem();
                        vi.setFilePath(file.getAbsolutePath());
                        list.add(vi);
                        return true;
                    }
                } else {
                    // Every directory is descended into, whether or not its name has a dot.
                    if (file.isDirectory())
                        getVideoFile(list, file);
                }
                // The false returned for directories and other files only affects the discarded
                // array.
                return false;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the cached thumbnails once the screen is gone.
        adapter.destory();
    }

    /**
     * Gives the preview button its enabled look and shows send when at least one item is ticked.
     * Otherwise send becomes INVISIBLE, which keeps its space in the layout.
     */
    private void refreshFunctionView() {
        int total = getSelectedCount(allVideoList);
        if (total > 0) {
            previewButton.setBackgroundResource(R.drawable.button_image_enable);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            previewButton.setBackgroundResource(R.drawable.button_image_disable);
        }

        originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
    }

    private int getSelectedCount(List<VideoInfoItem> list) {

        int total = 0;
        for (VideoInfoItem item : list) {
            if (item.isSelected()) {
                total++;
            }
        }
        return total;
    }

    @Override
    public void onImageSelect(boolean isSelected, int position, CheckBox checkBox) {
        // The adapter has already stored the new state in the item, so total includes this click.
        // For example, if A is ticked and the user ticks B, total is 2, which is above 1, so B is
        // unticked and the grid redrawn. Unticking A gives 0 and disables funTextButton.
        VideoInfoItem item = allVideoList.get(position);
        int total = getSelectedCount(allVideoList);
        if (total > MAX_SELECT) {
            checkBox.setChecked(false);
            item.setSelected(false);
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "最多只能选择" + MAX_SELECT + "个视频", Toast.LENGTH_SHORT).show();
        } else {
            item.setSelected(isSelected);
            funTextButton.setClickable(total == 0 ? false : true);
            refreshFunctionView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        // Any view other than the send text is treated as the remove action. It only drops ticked
        // items from the list; the files on disk are left untouched.
        if (v.getId() == R.id.pic_send) {
            call();
        } else {
            // Items are gathered first and removed afterwards, since removing from allVideoList
            // while iterating over it would throw ConcurrentModificationException.
            List<VideoInfoItem> removeList = new ArrayList<>();
            for (VideoInfoItem item : allVideoList) {
                if (item.isSelected()) {
                    removeList.add(item);
                }
            }
            if (removeList.size() != 0) {
                allVideoList.removeAll(removeList);
                removeList.clear();
                adapter.notifyDataSetChanged();
                funTextButton.setClickable(false);
                refreshFunctionView();
            }
        }
    }
}
