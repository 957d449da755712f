/*
 * Lets the user browse external storage from its root, open a file with a viewer chosen by its
 * type, or send one or several files on to ForwardActivity. The activity and its adapter share one
 * SDItem list. Opening a folder in the adapter clears and refills that list, and the back key
 * refills it from the parent held in the `file` field, so both sides always see what is on screen.
 * The header function button toggles batch mode by rebuilding the adapter with check boxes shown.
 * In batch mode the forward bar gathers every selected item into one list of maps.
 */
package com.calsalia.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.data.SDItem;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUtil;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SDActivity extends BaseActivity {
    private ListView listView;
    private LinearLayout  layoutButton;
    private TextView forwarding;
    /**
     * Replaced on each batch toggle; every instance wraps the same `list` object.
     */
    private MyAdapter adapter;
    /**
     * Entries of the folder now shown. The adapter holds this same object and clears and refills
     * it when a folder is opened, so onKeyDown and the forward bar read what is on screen.
     */
    private List<SDItem> list;
    /**
     * Folder the back key lists next. It stays null until a folder is opened from the list.
     */
    private File file;
    /**
     * Holds the root listing at startup; the back key later reuses it for the parent's entries.
     */
    private File[] files;
    private TextView empty_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_sd);

        listView=(ListView) findViewById(R.id.sd_listview);
        layoutButton=(LinearLayout)findViewById(R.id.sd_layout_button);
        forwarding=(TextView)findViewById(R.id.sd_forward);
        empty_file=(TextView)findViewById(R.id.empty_file);
        initHeader();
        this.setTopTitle(R.string.file_selection);
        this.setFunctionText(getString(R.string.batch));
        // For a batch forward, each selected item becomes a map with keys value (absolute path),
        // filesize (length cast to int), name and url (empty string). The whole list travels under
        // the extra batch_forward with contentType 4.
        forwarding.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                ArrayList<HashMap<String, Object>>  batch_files = new ArrayList<HashMap<String,Object>>();
                HashMap<String, Object> item;
                if(list!=null){
                    for(SDItem p:list){
                        if(p.isSelected()){
                            item = new HashMap<String, Object>();
                            item.put("value", p.getFile().getAbsolutePath());
                            item.put("filesize", (int)p.getFile().length());
                            item.put("name", p.getFile().getName());
                            item.put("url", "");

                            batch_files.add(item);
                        }
                    }
                }

                // With nothing selected the tap does nothing, so no empty forward screen is
                // opened.
                if(batch_files.size()<1) return;
                Intent intent = new Intent(SDActivity.this,ForwardActivity.class);
                intent.putExtra("contentType", 4);
                intent.putExtra("batch_forward", batch_files);
                startActivity(intent);
            }
        });

        // Builds the first listing from the storage root, each entry unselected.
        files=getFiles();
        list=new ArrayList<SDItem>();
        for(int i=0;i<files.length;i++){
            list.add(new SDItem(files[i], files[i].getName(),false));
        }
        // Starts outside batch mode, so check boxes are hidden and each file row shows its own
        // forward button.
        adapter=new MyAdapter(this,list,false);
        listView.setAdapter(adapter);
    }
    @Override
    protected void call() {
        super.call();
        if (getString(R.string.batch).equals(funTextButton.getText())) {
            layoutButton.setVisibility(View.VISIBLE);
            this.setFunctionText(getString(R.string.cancel));
            // A fresh adapter over the same list keeps the current folder and any earlier
            // selection flags; only isBatch changes.
            adapter=new MyAdapter(this,list,true);
            listView.setAdapter(adapter);
        }else {
            layoutButton.setVisibility(View.GONE);
            this.setFunctionText(getString(R.string.batch));
            adapter=new MyAdapter(this,list,false);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Builds SDItems for the storage root, logging the count and each name. Returns null when
     * external storage is not mounted.
     */
    private List<SDItem> getContent(){
        List<SDItem> list=null;

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            list=new ArrayList<SDItem>();
            File file=Environment.getExternalStorageDirectory();
            File[] files=FileUtil.sort(file.listFiles());
            Log.e("long", ""+files.length);
            for(int i=0;i<files.length;i++){
                list.add(new SDItem(files[i], files[i].getName(),false));
                Log.e("long", files[i].getName());
            }
        }
        return list;
    }
    /**
     * Returns the storage root's entries ordered by FileUtil.sort, or null when external storage
     * is not mounted.
     */
    private File[] getFiles(){
        File[] files=null;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            File file=Environment.getExternalStorageDirectory();
            File[] folder=FileUtil.sort(file.listFiles());
            files=FileUtil.sort(folder);
        }
        return files;
    }
    /**
     * Only the back key is handled. It lists the folder in `file` and then moves `file` to that
     * folder's parent. For example, after opening folder B inside A, `file` is A; back lists A's
     * entries and sets `file` to A's parent, so repeated presses climb until `file` has an empty
     * name.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(KeyEvent.KEYCODE_BACK==keyCode){
            // `file` holds the parent of the last folder opened. The root directory has an empty
            // name, so back at the root closes the screen instead of listing again.
            if(file!=null && !file.getName().equals("")){
                files =file.listFiles();
                files=FileUtil.sort(files);
                // Clearing and refilling in place, rather than assigning a new list, keeps the
                // adapter's reference valid, so notifyDataSetChanged is enough to redraw.
                list.clear();
                for(int i=0;i<files.length;i++){
                    list.add(new SDItem(files[i], files[i].getName(),false));
                }
                adapter.notifyDataSetChanged();
                file=file.getParentFile();
            }
            else{
                finish();
            }
        }
        return false;
    }

    /**
     * Renders SDItem rows and handles row taps. In batch mode a file tap toggles its selection; in
     * either mode a folder tap descends into it; outside batch mode a file tap opens it.
     */
    class MyAdapter extends BaseAdapter{
        private Context context;
        private List<SDItem> items;
        private boolean isBatch;
        /**
         * Shows month/day and time separated by two spaces, with no year.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");

        public MyAdapter(Context context, List<SDItem> items,
                         boolean isBatch) {
            super();
            this.context = context;
            this.items = items;
            this.isBatch = isBatch;
        }
        /**
         * Swaps the backing list without notifying, so callers must call notifyDataSetChanged
         * themselves.
         */
        public void update(List<SDItem> items){
            this.items = items;
        }
        @Override
        public int getCount() {
            return items==null?0:items.size();
        }

        @Override
        public Object getItem(int position) {
            return items==null?null:items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever a folder is opened or left.
            return position;
        }
        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
            // inflated row.
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.item_sd, null);
                holder.img=(ImageView) convertView.findViewById(R.id.item_img);
                holder.fileName=(TextView) convertView.findViewById(R.id.item_title);
                holder.forward=(Button) convertView.findViewById(R.id.item_forward);
                holder.filetime = (TextView) convertView.findViewById(R.id.item_time);
                holder.cb = (CheckBox)convertView.findViewById(R.id.item_cb);
                holder.fileSize = (TextView)convertView.findViewById(R.id.item_size);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            final SDItem item=items.get(position);
            // Folders hide size, time and the forward button. Files show them, with size formatted
            // by FileHelper and time taken from lastModified.
            if(item.getFile().isDirectory()){
                holder.img.setBackgroundResource(R.drawable.folder_);
                holder.forward.setVisibility(View.GONE);
                holder.fileSize.setVisibility(View.GONE);
                holder.filetime.setVisibility(View.GONE);
            }else{
                holder.img.setBackgroundResource(ImageUtil.getFileIcon(item.getFile().getName(), context));
                holder.forward.setVisibility(View.VISIBLE);
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.filetime.setVisibility(View.VISIBLE);
                holder.fileSize.setText(ECloudApp.i().getResources().getString(R.string.file_size)+"    "+FileHelper.getFormatSize(item.getFile().length()));
                holder.filetime.setText(format.format(new Date(item.getFile().lastModified())));
            }
            holder.fileName.setText(item.getFile().getName());
            // The check box only mirrors the item's flag and ignores touches. The row's click
            // listener toggles the box and the flag together, which keeps them in step.
            holder.cb.setChecked(item.isSelected());
            holder.cb.setClickable(false);
            // Batch mode shows boxes only for files and hides every forward button; normal mode
            // hides all boxes.
            if(isBatch){
                if(item.getFile().isDirectory()){
                    holder.cb.setVisibility(View.GONE);
                }else{
                    holder.cb.setVisibility(View.VISIBLE);
                }
                holder.forward.setVisibility(View.GONE);
            }else{
                holder.cb.setVisibility(View.GONE);
            }


            // Listeners are set on every bind, not only on inflation, because a recycled row must
            // act on the item and position it now shows.
            holder.forward.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // A single forward sends the same fields as a batch entry, but as separate
                    // extras with contentType 4.
                    if(item.getFile().isFile()){
                        Intent intent = new Intent(SDActivity.this,ForwardActivity.class);
                        intent.putExtra("contentType", 4);
                        intent.putExtra("value", item.getFile().getAbsolutePath());
                        intent.putExtra("filesize", (int)item.getFile().length());
                        intent.putExtra("name", item.getFile().getName());
                        intent.putExtra("url", "");
                        startActivity(intent);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // In batch mode a tap never opens a file; it either toggles a file's selection
                    // or enters a folder.
                    if(isBatch){
                        // Only files are ticked; a folder is never selected for forwarding.
                        if(!items.get(position).getFile().isDirectory()){
                            CheckBox cb = (CheckBox)v.findViewById(R.id.item_cb);
                            boolean select = cb.isChecked();
                            cb.setChecked(!select);
                            items.get(position).setSelected(!select);
                        }
                        // getTotalSpace reports the size of the partition the path lies on and is
                        // 0 when the path names none. A positive value lets the folder be opened;
                        // zero shows the empty-folder toast.
                        if(items.get(position).getFile().isDirectory()&&items.get(position).getFile().getTotalSpace()>0){
                            // A directory that cannot be listed, or has no entries, leaves the
                            // view unchanged. Opening one records its parent as the place the
                            // back key returns to.
                            if(items.get(position).getFile().listFiles()!=null&&items.get(position).getFile().listFiles().length>0){
                                file=items.get(position).getFile().getParentFile();
                                // This local array shadows the `file` field, which was set just
                                // above.
                                File[] file=items.get(position).getFile().listFiles();
                                FileUtil.sort(file);
                                // items is the activity's `list`, so the back key later works from
                                // these entries too.
                                items.clear();
                                for(int i=0;i<file.length;i++){
                                    items.add(new SDItem(file[i], file[i].getName(),false));
                                }

                                notifyDataSetChanged();
                            }
                        }else if(items.get(position).getFile().isDirectory()&&items.get(position).getFile().getTotalSpace()==0){
                            Toast.makeText(context, "空文件夹", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        // Outside batch mode the same folder handling applies, and anything that
                        // is not a folder is opened.
                        if(items.get(position).getFile().isDirectory()&&items.get(position).getFile().getTotalSpace()>0){
                            if(items.get(position).getFile().listFiles()!=null&&items.get(position).getFile().listFiles().length>0){
                                file=items.get(position).getFile().getParentFile();
                                File[] file= items.get(position).getFile().listFiles();
                                FileUtil.sort(file);
                                items.clear();
                                for(int i=0;i<file.length;i++){
                                    items.add(new SDItem(file[i], file[i].getName(),false));
                                }

                                notifyDataSetChanged();
                            }
                        }else if(items.get(position).getFile().isDirectory()&&items.get(position).getFile().getTotalSpace()==0){
                            Toast.makeText(context, "空文件夹", Toast.LENGTH_SHORT).show();
                        }else{
                            open(items.get(position));
                        }
                    }

                }
            });

            return convertView;
        }

        /**
         * Picks a viewer by matching the path's ending against the resource suffix lists in a
         * fixed order, image first and PowerPoint last; the first match chooses the OpenFiles
         * intent builder. A missing file, a path that matches no list, or any exception while
         * building or starting the intent shows a toast instead.
         */
        private void open(SDItem item){
            File filePath = item.getFile();
            if (!filePath.exists()) {
                Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
            } else {
                // The whole path string is tested, so only how it ends matters.
                String end =filePath.toString();
                try {
                    if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingImage))) {// 图片文件
                        Intent intent = OpenFiles.getImageFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingWebText))) {//网页文件
                        Intent intent = OpenFiles.getHtmlFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingPackage))) {//apk文件
                        Intent intent = OpenFiles.getApkFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingAudio))) {//音频文件
                        Intent intent = OpenFiles.getAudioFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingVideo))) {//视频文件
                        Intent intent = OpenFiles.getVideoFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingText))) {//文本文件
                        Intent intent = OpenFiles.getTextFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingPdf))) {//pdf文件
                        Intent intent = OpenFiles.getPdfFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingWord))) {//word文件
                        Intent intent = OpenFiles.getWordFileIntent(filePath);
                        context.startActivity(intent);
                    }else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingExcel))) {//excel文件
                        Intent intent = OpenFiles.getExcelFileIntent(filePath);
                        context.startActivity(intent);
                    } else if (checkEndsWithInStringArray(end, context.getResources().getStringArray(R.array.fileEndingPPT))) {//ppt文件
                        Intent intent = OpenFiles.getPPTFileIntent(filePath);
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, ECloudApp.i().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * 判断文件类型
         */
        private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
            // A case-sensitive suffix test that returns true at the first entry ending the string,
            // or false for an empty array. With an entry such as pdf, /x/report.pdf matches but
            // /x/REPORT.PDF does not.
            for (String aEnd : fileEndings) {
                if (checkItsEnd.endsWith(aEnd))
                    return true;
            }
            return false;
        }
        /**
         * Caches one row's child views; each inflated row stores one of these as its tag.
         */
        class ViewHolder{
            ImageView img;
            TextView fileName;
            Button forward;
            TextView filetime;
            CheckBox cb;
            TextView fileSize;
        }
    }

    /**
     * Returns null, so this screen supplies no tag name.
     */
    @Override
    protected String getTAG() {
        return null;
    }
}
