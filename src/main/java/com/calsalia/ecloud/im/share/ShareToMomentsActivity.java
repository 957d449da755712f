/*
 * Lets a signed-in user post text with a shared web link, or up to nine images, to a work-circle
 * feed through SOAP calls. onCreate either saves the incoming share intent as JSON under
 * "saveShareInfo" and sends the user to login, or builds the screen, starts a background fetch of
 * visibility ranges, and replays the saved share or the live intent into the handlerSend methods.
 * Images live in two parallel lists: thumbnails in data, with an add-button bitmap kept as the
 * last element, and file paths in dataImgs. Worker threads report to the main thread through
 * handler with numeric message codes. When the number of uploaded image entries equals the number
 * of paths, the post itself is sent.
 */
package com.calsalia.ecloud.im.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.LoginActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.api.BaseRequest;
import com.calsalia.ecloud.ec.brower.H5ImageViewActivity;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 分享到工作圈类
 */
public class ShareToMomentsActivity extends BaseActivity implements View.OnClickListener {

    private PopupWindow popWindow;
    private TextView rangeText;
    private LinearLayout range_ll;
    private ToggleButton tb_isAnonymous;// 匿名开关
    private EditText share_moment_et;// 分享内容
    /**
     * Candidate preview image URLs for a shared link; handler case 1 replaces it with the filtered
     * list from getlinkImgs.
     */
    private List<String> imgs;// 本地分享的链接中的图片的集合
    private String photoPath;// 选择图片路径
    /**
     * The last element is always the add-button placeholder, so a size of 10 means nine real
     * images; real images share their indexes with dataImgs.
     */
    private List<Bitmap> data = new ArrayList<Bitmap>();// 所有图片的bitmap的集合
    /**
     * Index i matches data index i for every real image; the whole list is handed to the image
     * viewer and to one upload thread per entry.
     */
    private ArrayList<String> dataImgs = new ArrayList<String>();// 所有图片的路径的集合
    private ImageView share_content_img;// 所分享链接内容的图片
    private TextView share_content_title;// 所分享链接内容标题
    private String articleUrl;// 分享文章的链接
    private String articleTitle;// 分享文章的标题
    private String articleIconUrl;// 分享文章的图片链接
    private GridView mGridView;
    private ShareMomentGvAdapter adapter;
    /**
     * Written from upload threads under a lock on this list; each entry is a JSON string with name
     * and src, and its size is compared with dataImgs in handler case 7 to decide when to post.
     */
    private List<String> uploadImagsUrl = new ArrayList<String>();// 所有上传成功的图片信息的集合
    private LinearLayout main_ll;
    private FrameLayout shareLoading;
    /**
     * Maps range id, as a decimal string, to range name; filled on the main thread after
     * MomentGetUserRange finishes.
     */
    private Map<String, String> rangeData = new HashMap<String, String>();
    /**
     * Range names in server order, handed to the range picker.
     */
    private ArrayList<String> rangeList = new ArrayList<String>();
    /**
     * Id of the chosen visibility range; 0 whenever the chosen name is not found in rangeData.
     */
    private int defautdefaultID = 0;
    /**
     * Display name of the chosen range, reloaded from the "defaultNAME2" preference in onResume.
     */
    private String defaultNAME = "所有人可见";
    private int isAnonymous = 0;// 是否匿名：1是，0否
    /**
     * Passed unchanged into link posts as the article content.
     */
    private String articleContent = "";
    private LinearLayout share_moment_url, share_imgs;// 本地分享的链接模块,本地分享的图片模块
    private TextView uploading_text;// 正在上传第几张
    /**
     * Preferences file named by the packagename resource, private mode; holds the started flag,
     * the pending share and the chosen range name.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    /**
     * Chooses between two start paths from the "started" flag: with no login, it stores the share
     * and hands off to login; otherwise it builds the UI and loads the share. The saved share is
     * preferred over the live intent, so a share interrupted by login is replayed on the next
     * launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = this.getSharedPreferences(
                this.getResources().getString(R.string.packagename), 0);
        boolean mStarted = settings.getBoolean("started", false);// 检测是否需要登陆账号
        editor = settings.edit();
        if (!mStarted) {
            // Must run before finish so the intent's content survives the trip through the login
            // screen as JSON in preferences.
            saveShareInfo(editor);
            editor.putBoolean("NeedLogin", true).commit();
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
            finish();// 打开登陆界面时,立即finish这个避免出bug
        } else {
            setContentView(R.layout.activity_share_to_moment);
            // The range fetch is asynchronous; onResume, which runs right after onCreate, may
            // still see an empty rangeData and fall back to range id 0.
            MomentGetUserRange getUserRange = new MomentGetUserRange();
            getUserRange.start();
            initHeader();
            setFunctionText("发送");
            initView();
            initImagsShare();
            // A saved value containing the multi-image marker goes to the multi-image path;
            // otherwise non-empty text selects the text path, and anything else is treated as one
            // image.
            if (!settings.getString("saveShareInfo", "").isEmpty()) {
                if (settings.getString("saveShareInfo", "").contains("LongForShareImagesData")) {
                    handlerSendUrl(ShareUtils.json2List(settings.getString("saveShareInfo", "")));
                } else if (!ShareUtils.getShareText(settings.getString("saveShareInfo", "")).isEmpty()) {
                    handlerSendText(settings.getString("saveShareInfo", ""));
                } else {
                    handlerSendImage(settings.getString("saveShareInfo", ""));
                }
                // Cleared only after dispatch, because handlerSendText and handlerSendImage read
                // the saved value themselves while it is non-empty; clearing it stops a later
                // launch from replaying the same share.
                editor.putString("saveShareInfo", "").commit();
            } else {
                getShareIntent();
            }
        }
    }

    /**
     * Seeds data with the placeholder bitmap and wires the grid. A tap on the last cell opens the
     * gallery, a tap on another cell opens the viewer, and a long press on another cell offers
     * removal. Must run before any handlerSend method, because those remove data's last element to
     * insert images before the placeholder.
     */
    private void initImagsShare() {
        Bitmap bp = BitmapFactory.decodeResource(this.getResources(), R.drawable.member_add_btn_pressed);
        data.add(bp);
        mGridView = (GridView) findViewById(R.id.share_moment_gridView);
        adapter = new ShareMomentGvAdapter(getApplicationContext(), data, mGridView);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();
                // Example: nine photos plus the placeholder give size 10, so tapping the
                // placeholder (position 9) only shows the limit toast.
                if (data.size() == 10 && position == data.size() - 1) {// 最多只能选择9张图片
                    Toast.makeText(ShareToMomentsActivity.this, "图片数9张已满", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (position == data.size() - 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // Request code 1; onActivityResult stores the picked path, and onResume
                        // builds its thumbnail.
                        startActivityForResult(intent, 1);
                    } else {
                        Intent _Intent = new Intent(ShareToMomentsActivity.this, H5ImageViewActivity.class);
                        // A real image's grid position indexes dataImgs directly, because both
                        // lists keep the same order.
                        _Intent.putExtra(H5ImageViewActivity.TAGCURRENT, dataImgs.get(position));
                        _Intent.putStringArrayListExtra(H5ImageViewActivity.H5IMGTAG, dataImgs);
                        startActivity(_Intent);
                    }
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                hideSoftInput();
                boolean check = false;
                // The placeholder is never offered for removal; returning false reports the long
                // press as unhandled.
                if (position == data.size() - 1) {
                    check = false;
                } else {
                    dialog(position);
                    check = true;
                }
                return check;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataImgs.clear();
        uploadImagsUrl.clear();
        // Resets the remembered range so the next share screen starts with the everyone-visible
        // default.
        editor.putString("defaultNAME2", "所有人可见").commit();
    }

    protected void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removes the same index from both lists to keep them parallel; position
                        // never points at the placeholder, because a long press on it does not
                        // open this dialog.
                        data.remove(position);
                        dataImgs.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void getShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        List<String> imgsUrls;
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {// 处理发送来的文字
                share_imgs.setVisibility(View.GONE);
                share_moment_url.setVisibility(View.VISIBLE);
                handlerSendText(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else if (type.startsWith("image/")) {// 处理发送来的单张图片
                share_imgs.setVisibility(View.VISIBLE);
                share_moment_url.setVisibility(View.GONE);
                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // May be null when the URI is missing or resolves inside the app's data directory;
                // handlerSendImage then adds nothing.
                String url = resolveSharedPath(imageUri);
                handlerSendImage(url);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {// 处理发送来的多张图片
                share_imgs.setVisibility(View.VISIBLE);
                share_moment_url.setVisibility(View.GONE);
                // 获得图片uri
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // 根据uri获得图片路径
                imgsUrls = new ArrayList<String>();
                if (imageUris != null) {
                    for (Uri uri : imageUris) {
                        String imgsUrl = resolveSharedPath(uri);
                        if (!TextUtils.isEmpty(imgsUrl)) {
                            imgsUrls.add(imgsUrl);
                        }
                    }
                }
                handlerSendUrl(imgsUrls);
            }
        }
    }

    /**
     * 把分享的内容保存起来。以用于在先去登陆。
     *
     * @param editor
     */
    private void saveShareInfo(SharedPreferences.Editor editor) {
        // Mirrors getShareIntent but serialises the content into "saveShareInfo" instead of
        // showing it. A single image whose path resolves to null writes nothing, so after login
        // the screen opens empty.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        List<String> imgsUrls;
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {// 处理发送来的文字
                editor.putString("saveShareInfo", ShareUtils.share2Json(intent.getStringExtra(Intent.EXTRA_TEXT), "")).commit();
            } else if (type.startsWith("image/")) {// 处理发送来的单张图片
                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    String url = resolveSharedPath(imageUri);
                    if (url != null) {
                        editor.putString("saveShareInfo", ShareUtils.share2Json("", url)).commit();
                    }
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {// 处理发送来的多张图片
                // 获得图片uri
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // 根据uri获得图片路径
                imgsUrls = new ArrayList<String>();
                if (imageUris != null) {
                    for (Uri uri : imageUris) {
                        String imgsUrl = resolveSharedPath(uri);
                        if (!TextUtils.isEmpty(imgsUrl)) {
                            imgsUrls.add(imgsUrl);
                        }
                    }
                }
                editor.putString("saveShareInfo", ShareUtils.list2Json(imgsUrls)).commit();
            }
        }
    }

    /**
     * 根据uri获得图片路径，应用自身数据目录下的文件不予返回
     */
    private String resolveSharedPath(Uri uri) {
        // Turns a shared URI into a file path through ImageUtil, then rejects paths inside the
        // app's own data directory by comparing canonical forms, so that ".." segments or links
        // cannot slip past a plain prefix test. Example: with data dir D, the target
        // D/shared_prefs/a.xml starts with D plus separator and yields null, while a sibling
        // directory named D2 does not match, because the separator is appended before the prefix
        // check.
        if (uri == null) {
            return null;
        }
        String path = ImageUtil.getRealFilePath(this, uri);
        if (TextUtils.isEmpty(path)) {
            // A null or empty path is returned unchanged, without the directory check.
            return path;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (target.equals(dataDir) || target.startsWith(dataDir + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as rejected.
            return null;
        }
        return path;
    }

    /**
     * 处理分享过来的文字
     *
     * @param text
     */
    void handlerSendText(String text) {
        // While a saved share exists, the argument is ignored and the text is read from the saved
        // JSON instead.
        share_imgs.setVisibility(View.GONE);
        share_moment_url.setVisibility(View.VISIBLE);
        if (!settings.getString("saveShareInfo", "").isEmpty()) {
            text = ShareUtils.getShareText(settings.getString("saveShareInfo", ""));
        }
        Log.i("ln", "处理分享过来的text" + text);
        if (text != null) {
            // Takes the first match: scheme letters, "://", then every following non-space
            // character, so trailing words after a space are excluded.
            Pattern pattern = Pattern.compile("[a-zA-z]+://[^\\s]*");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                String linkUrl = matcher.group();
                articleUrl = linkUrl;
                // With no text or no match, articleUrl stays null and no preview is fetched.
                getlinkImgs(linkUrl);
            }
        }
    }

    /**
     * 处理分享过来的单张图片
     *
     * @param url
     */
    void handlerSendImage(String url) {
        // While a saved share exists, the path comes from the saved JSON rather than the argument.
        share_imgs.setVisibility(View.VISIBLE);
        share_moment_url.setVisibility(View.GONE);
        String imageUrl = url;
        if (!settings.getString("saveShareInfo", "").isEmpty()) {
            imageUrl = ShareUtils.getShareSingleImage(settings.getString("saveShareInfo", ""));
        }
        Log.i("ln", "处理分享过来的图片" + url);
        if (imageUrl != null) {
            // Only the path is recorded here; onResume, which runs after onCreate, decodes the
            // thumbnail from photoPath and then clears it.
            photoPath = imageUrl;
            dataImgs.add(photoPath);
        }
    }

    /**
     * 处理一次性分享过来的多张图片
     *
     * @param imgsUrls
     */
    void handlerSendUrl(List<String> imgsUrls) {
        // Example: data [add] with paths p1 and p2 becomes [t1, add], then [t1, t2, add], while
        // dataImgs becomes [p1, p2]. Each thumbnail is sampled to about 300 by 300 pixels.
        share_imgs.setVisibility(View.VISIBLE);
        share_moment_url.setVisibility(View.GONE);
        for (String imgUrl : imgsUrls) {
            Bitmap newBp = BitmapUtils.decodeSampledBitmapFromFd(imgUrl, 300, 300);
            data.remove(data.size() - 1);
            Bitmap bp = BitmapFactory.decodeResource(this.getResources(), R.drawable.member_add_btn_pressed);
            data.add(newBp);
            data.add(bp);
            dataImgs.add(imgUrl);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * startActivityForResult 返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles gallery picks (request 1) by reading the MediaStore DATA column for the returned
        // URI. The thumbnail is not built here; onResume, which follows this callback, decodes it
        // from photoPath.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                this.getContentResolver();

                try {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};


                    Cursor cursor = managedQuery(uri, proj, null, null, null);

                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    cursor.moveToFirst();

                    photoPath = cursor.getString(column_index);

                    dataImgs.add(photoPath);
                } catch (Exception e) {
                    // A null URI, null cursor or missing column ends here and only logs, so
                    // nothing is added.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-reads the chosen range name from preferences and maps it to an id through rangeData.
     * Example: rangeData {"3": "Team"} with "Team" stored gives id 3, while an unknown name, or a
     * map not yet loaded, gives 0. Then, if a path is pending, its thumbnail is inserted before
     * the placeholder.
     */
    @Override
    protected void onResume() {
        super.onResume();
        defaultNAME = settings.getString("defaultNAME2", "所有人可见");
        if (ShareUtils.getKeyByValue(rangeData, defaultNAME).isEmpty())
            defautdefaultID = 0;
        else
            defautdefaultID = Integer.valueOf(ShareUtils.getKeyByValue(rangeData, defaultNAME));
        Log.i("ln", "defaultNAME:" + defaultNAME + "defautdefaultID:" + defautdefaultID);
        rangeText.setText(defaultNAME);
        if (!TextUtils.isEmpty(photoPath)) {
            Bitmap newBp = BitmapUtils.decodeSampledBitmapFromFd(
                    photoPath, 300, 300);
            data.remove(data.size() - 1);
            Bitmap bp = BitmapFactory.decodeResource(this.getResources(), R.drawable.member_add_btn_pressed);
            data.add(newBp);
            data.add(bp);
            // Clearing photoPath ensures the next resume does not insert the same thumbnail again.
            photoPath = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void call() {
        super.call();
    }

    /**
     * 处理分享过来的文字Link 获取link中的图片
     *
     * @param url
     */
    public void getlinkImgs(final String url) {
        // A background thread downloads the page, collects image URLs (switching to the
        // Jsoup-based scan when the plain scan finds none), sends the title as message 8 and up to
        // two sized-checked image URLs as message 1. articleTitle is written from this thread and
        // read on the main thread when sending.
        new Thread(new Runnable() {
            // 获取网页内容
            @Override
            public void run() {
                try {
                    List<String> list = new ArrayList<String>();
                    ShareUtils shareUtils = new ShareUtils();
                    String html_content = shareUtils.getHtml(url);
                    List<String> imgs = shareUtils.getImgs(html_content);
                    if (imgs.size() == 0) {
                        imgs = shareUtils.getImgsToJsoup(url);
                    }
                    String regex = "<title>[\\s\\S]*?</title>";// 获取标题
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(html_content);
                    // Without a title tag, no message 8 is sent and articleTitle keeps its
                    // previous value; an empty title falls back to the URL.
                    if (matcher.find()) {
                        articleTitle = matcher.group();
                        articleTitle = articleTitle.replace("<title>", "").replace("</title>", "");
                        Message message = handler.obtainMessage();
                        message.what = 8;
                        if (!articleTitle.isEmpty()) {
                            message.obj = articleTitle;
                        } else {
                            message.obj = url;
                            articleTitle = url;
                        }
                        handler.sendMessage(message);
                    }
                    List<String> listTest = new ArrayList<String>();
                    for (int i = 0; i < imgs.size(); i++) {
                        String string = ShareUtils.getFileSize(imgs.get(i));
                        // Only images whose reported size parses above 1 are kept, and the loop
                        // stops once two are kept. Example: sizes 0.5, 3, 2, 10 keep the second
                        // and third images.
                        if (Double.valueOf(string) > 1) {// 过小的图片不添加到列表中
                            listTest.add(imgs.get(i));
                            if (listTest.size() > 1) {// 已有两张图片链接，则跳出
                                break;
                            }
                        }
                    }
                    // Sent even when the list is empty; case 1 then leaves the preview image
                    // alone.
                    Message message = handler.obtainMessage();
                    message.obj = listTest;
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // Network or parse failures only log, leaving the title and preview unset.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initView() {
        imgs = new ArrayList<String>();
        tb_isAnonymous = (ToggleButton) findViewById(R.id.share_moment_tb_setting_isAnonymous);
        tb_isAnonymous.setOnClickListener(this);
        setTopTitle(getResources().getString(R.string.share));
        range_ll = (LinearLayout) findViewById(R.id.share_moment_whocansee);
        range_ll.setOnClickListener(this);
        rangeText = (TextView) findViewById(R.id.share_moment_range_text);
        main_ll = (LinearLayout) findViewById(R.id.monent_main_ll);
        uploading_text = (TextView) findViewById(R.id.moment_share_uploading_text);
        shareLoading = (FrameLayout) findViewById(R.id.share_moment_loading);
        share_moment_et = (EditText) findViewById(R.id.share_moment_et);
        share_content_img = (ImageView) findViewById(R.id.share_content_img);
        share_content_title = (TextView) findViewById(R.id.share_content_title);
        share_moment_url = (LinearLayout) findViewById(R.id.share_moment_url);
        share_imgs = (LinearLayout) findViewById(R.id.share_imgs);
        // Send disables the main layout and shows the loading overlay. Every failure code in
        // handler re-enables them, and success finishes the activity.
        funTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                main_ll.setEnabled(false);
                shareLoading.setVisibility(View.VISIBLE);
                // More than 2000 characters blocks the send and restores the UI right away.
                if (share_moment_et.length() > 2000) {
                    Toast.makeText(ShareToMomentsActivity.this, "最多只能输入2000个字符！", Toast.LENGTH_SHORT).show();
                    shareLoading.setVisibility(View.GONE);
                    main_ll.setEnabled(true);
                } else {
                    ECloudApp app = ECloudApp.i();
                    String uid = app.getLoginInfo().getUsercode();
                    Date date = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = df.format(date);
                    if (dataImgs.size() > 0) {
                        synchronized (uploadImagsUrl) {
                            // Cleared under the same lock the upload threads use, so a retry after
                            // a failure counts from zero.
                            uploadImagsUrl.clear();
                        }
                        // All uploads run in parallel; entries land in uploadImagsUrl in
                        // completion order, not in grid order.
                        for (String Url : dataImgs) {
                            MomentUploadImage momentUploadImage = new MomentUploadImage(ShareToMomentsActivity.this, Url);
                            momentUploadImage.start();
                        }
                    } else {
                        // Without images, the link post is sent at once; articleUrl,
                        // articleIconUrl and articleTitle may still be null if the page fetch has
                        // not finished or failed.
                        String workojson = ShareUtils.info2JSon(
                                uid, getEdText(), "",
                                articleUrl, "OUTER_SHARE", articleIconUrl,
                                articleTitle, articleContent, String.valueOf(isAnonymous),
                                time, defaultNAME, defautdefaultID);
                        share2Moment share2Moment = new share2Moment(ShareToMomentsActivity.this, workojson);
                        share2Moment.start();
                    }
                }
            }
        });
    }

    // 处理链接解析、图片上传和发送的结果
    Handler handler = new Handler() {
        // Runs on the main thread. Code 1 sets the link preview, 2 reports a failed upload, 4 a
        // successful post, 5 a failed post, 7 one finished upload, and 8 sets the link title.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    imgs = (List<String>) msg.obj;
                    if (!imgs.isEmpty()) {
                        // With two candidates the second becomes the icon; with one, the first
                        // does.
                        if (imgs.size() > 1) {
                            articleIconUrl = imgs.get(1);
                            Glide.with(ShareToMomentsActivity.this)
                                    .load(imgs.get(1))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(share_content_img);
                        } else {
                            articleIconUrl = imgs.get(0);
                            Glide.with(ShareToMomentsActivity.this)
                                    .load(imgs.get(0))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(share_content_img);
                        }
                    }
                    break;
                case 2:
                    // A single failed upload re-enables the UI but does not stop other running
                    // uploads.
                    uploading_text.setText("图片上传失败");
                    shareLoading.setVisibility(View.GONE);
                    main_ll.setEnabled(true);
                    break;
                case 4:// 发送成功
                    uploading_text.setText("发送成功");
                    Toast.makeText(ShareToMomentsActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    // Closing only on success keeps the entered text and images available for
                    // another attempt after a failure.
                    finish();
                    break;
                case 5:// 发送失败
                    uploading_text.setText("发送失败");
                    shareLoading.setVisibility(View.GONE);
                    main_ll.setEnabled(true);
                    Toast.makeText(ShareToMomentsActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    // Cleared so the next send counts uploads from zero.
                    uploadImagsUrl.clear();
                    break;
                case 7:// 上传的时候统计图片张数用
                    Log.i("ln", "uploadImagsUrl.size()" + uploadImagsUrl.size());
                    Log.i("ln", "dataImgs.size()" + dataImgs.size());
                    uploading_text.setText("正在上传第" + uploadImagsUrl.size() + "张");
                    // Example: with three images, the third message 7 makes the counts equal and
                    // triggers the post with all three entries.
                    if (uploadImagsUrl.size() == dataImgs.size()) {
                        ECloudApp app = ECloudApp.i();
                        String uid = app.getLoginInfo().getUsercode();
                        Date date = new Date();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = df.format(date);
                        if (uploadImagsUrl.size() == dataImgs.size()) {
                            String workojson = ShareUtils.uploadImage(uid, getEdText(),
                                    String.valueOf(isAnonymous), time, uploadImagsUrl, defaultNAME, defautdefaultID);
                            share2Moment share2Moment = new share2Moment(ShareToMomentsActivity.this, workojson);
                            share2Moment.start();
                        }
                    }
                    // 继续执行 case 8，用消息内容（此处为空）刷新标题
                case 8://标题
                    share_content_title.setText((String) msg.obj);
                    break;
                default:
                    break;
            }

        }
    };

    public String getEdText() {
        String edstring = share_moment_et.getText().toString();
        if (edstring.isEmpty())
            edstring = "";
        return edstring;
    }

    @Override
    protected String getTAG() {
        return "ShareToMoment";
    }

    @Override
    public void onClick(View v) {
        // The range row opens the picker with all range names and the current name under request
        // 100. The toggle stores 1 when checked and 0 otherwise, and this value is sent as the
        // anonymous flag.
        switch (v.getId()) {
            case R.id.share_moment_whocansee:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("rangedata", rangeList);
                intent.putExtra("defaultNAME", defaultNAME);
                intent.setClass(this, ShareMomentRangeAcitvity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.share_moment_tb_setting_isAnonymous:
                if (tb_isAnonymous.isChecked()) {
                    isAnonymous = 1;
                } else {
                    isAnonymous = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏输入框
     */
    public void hideSoftInput() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // Uses the decor view's window token, so the keyboard is hidden whichever view has
            // focus.
            im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 获取谁可以看的范围，保存到rangeData和rangeList
     *
     */
    public class MomentGetUserRange extends Thread {
        /**
         * Calls getUserRange with the user's code; when the login info has no code, it is looked
         * up by user id through OrganizationDAO. The response object's text form has its wrapper
         * stripped to leave JSON, with a data array of id and name objects. Any failure only logs,
         * leaving rangeData empty, so the chosen range id stays 0.
         */
        @Override
        public void run() {
            super.run();
            HttpTransportSE ht = new HttpTransportSE(
                    BaseRequest.moment_getuserrange);
            try {
                ht.debug = true;
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                SoapObject soapObject = new SoapObject(
                        "http://webservice.workcircle.example", "getUserRange");
                String uid = null;
                ECloudApp app = ECloudApp.i();
                if (app.getLoginInfo().getUsercode() == null) {
                    uid = OrganizationDAO.getInstance()
                            .getUserCodeFromEcloudLogin(
                                    app.getLoginInfo().getUserid());
                } else {
                    uid = app.getLoginInfo().getUsercode();
                }
                Log.i("ln", "uid:" + uid);
                soapObject.addProperty("usercode", uid);
                envelope.bodyOut = soapObject;
                envelope.dotNet = true;
                ht.call("http://webservice.workcircle.examplegetUserRange", envelope);
                SoapObject object;
                if (envelope != null) {
                    try {
                        if (envelope.getResponse() != null) {
                            object = (SoapObject) envelope.bodyIn;
                            String personinfo = object.toString();
                            // Example: the text getUserRangeResponse{return={...}; } becomes
                            // {...}, which is then parsed as JSON.
                            String je = personinfo.replace(
                                    "getUserRangeResponse{return=", "")
                                    .replace("; }", "");
                            Log.i("ln", "获取谁可以看范围返回的结果" + je);
                            JSONObject personjson = new JSONObject(je);
                            JSONArray dataArray = personjson.getJSONArray("data");
                            // Results are gathered locally first, so the shared map and list are
                            // only touched on the main thread.
                            final Map<String, String> loadedData = new HashMap<String, String>();
                            final List<String> loadedList = new ArrayList<String>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject o = dataArray.getJSONObject(i);
                                int rangeID = o.getInt("id");
                                String rangeNAME = o.getString("name");
                                loadedData.put(rangeID + "", rangeNAME);
                                loadedList.add(rangeNAME);
                            }
                            // handler was created on the main thread, so the posted merge runs
                            // there, in order with onResume and the click handlers that read these
                            // collections.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rangeData.putAll(loadedData);
                                    rangeList.addAll(loadedList);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开线程连接服务器发送分享
     *
     */
    public class share2Moment extends Thread {
        /**
         * Posts the prepared JSON through addWorko. A status of "0" sends message 4, any other
         * status sends 5, and exceptions while calling or parsing also send 5.
         */
        @SuppressWarnings("unused")
        private Context context;
        private String string;

        public share2Moment(Context context, String string) {
            super();
            this.context = context;
            this.string = string;
            Log.i("ln", "发送工作圈参数:" + string);
        }

        @Override
        public void run() {
            super.run();
            HttpTransportSE ht = new HttpTransportSE(BaseRequest.add_moment);
            try {
                ht.debug = true;
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                SoapObject soapObject = new SoapObject("http://webservice.workcircle.example", "addWorko");
                soapObject.addProperty("json", string);
                envelope.bodyOut = soapObject;
                envelope.dotNet = true;
                ht.call("http://webservice.workcircle.exampleaddWorko", envelope);
                SoapObject object;
                if (envelope != null) {
                    try {
                        if (envelope.getResponse() != null) {
                            object = (SoapObject) envelope.bodyIn;
                            // Strips the response wrapper text to leave the JSON body, as
                            // MomentGetUserRange does.
                            String result = object.toString().replace("addWorkoResponse{return=", "").replace("; }", "");
                            Log.i("ln", "发送工作圈返回的结果" + result);
                            JSONObject resultObject = new JSONObject(result);
                            String status = resultObject.getString("status");
                            if (status.equals(String.valueOf(0))) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(5);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * 开线程连接服务器上传其中的分享图片
     *
     */
    public class MomentUploadImage extends Thread {
        /**
         * Encodes one image file as base64 and sends it to imagesReceive. On status 0, it stores a
         * name and src JSON entry under the list lock and sends message 7; any other status or
         * exception sends message 2.
         */
        private String imgUrl;
        private Context context;

        public MomentUploadImage(Context context, String imgUrl) {
            super();
            this.context = context;
            this.imgUrl = imgUrl;
        }

        @Override
        public void run() {
            super.run();
            String Url = BaseRequest.add_moment_uploadimage;
            HttpTransportSE ht = new HttpTransportSE(Url);
            try {
                ht.debug = true;
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                SoapObject soapObject = new SoapObject("http://webservice.workcircle.example",
                        "imagesReceive");
                ECloudApp app = ECloudApp.i();
                String uid = app.getLoginInfo().getUsercode();
                // Uses the path as given; the image is read and encoded before the network call
                // starts.
                soapObject.addProperty("base64", ShareUtils.image2Base64(imgUrl));
                envelope.bodyOut = soapObject;
                envelope.dotNet = true;
                ht.call(
                        "http://webservice.workcircle.exampleimagesReceive",
                        envelope);
                SoapObject object;
                if (envelope != null) {
                    try {
                        if (envelope.getResponse() != null) {
                            object = (SoapObject) envelope.bodyIn;
                            String personinfo = object.toString();
                            String je = personinfo.replace(
                                    "imagesReceiveResponse{return=", "").replace(
                                    "; }", "");
                            Log.i("ln", "图片上传返回的结果" + je);
                            JSONObject personjson = new JSONObject(je);
                            // data, name and path are read before the status, so a failure
                            // response without a data object throws and is reported as message 2
                            // by the catch below.
                            JSONObject dataobject = personjson.getJSONObject("data");
                            String name = dataobject.getString("name");
                            String path = dataobject.getString("path");
                            int status = Integer.valueOf(personjson.getString("status"));
                            if (status == 0) {
                                JSONObject o = new JSONObject();
                                o.put("name", name);
                                o.put("src", path);
                                // Several upload threads may add at once, and the main thread
                                // reads the size, so additions go through the same lock that the
                                // send button uses to clear the list.
                                synchronized (uploadImagsUrl) {
                                    uploadImagsUrl.add(o.toString());
                                }
                                handler.sendEmptyMessage(7);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessageAtTime(2, 5000);
            }
        }
    }
}
