/*
 * Shows a red-packet screen whose layout is chosen by a status code and lets the user grab the
 * packet over the network. The code comes from the launching intent in onCreate, or later from the
 * server's JSON reply, and is always posted to the handler. The handler hides the panels first and
 * then reveals the views for that code. Tapping the grab image starts one background request,
 * guarded by isGrabRequesting, whose reply replaces message before its status is posted. The
 * detail link opens a browser screen for the packet, and finish resets the sliding root layout.
 */
package com.calsalia.ecloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsalia.ecloud.Net.NetInterface;
import com.calsalia.ecloud.Net.NetInterfaceCallBack;
import com.calsalia.ecloud.component.CircleImageView;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.SlidingManager;
import com.calsalia.ecloud.utils.StringUtils;
import com.calsalia.threadpool.ThreadPoolManager;

import org.json.JSONObject;

/**
 * 抢红包
 */
public class GrabRedPackageActivity extends Activity implements View.OnClickListener {
    private RelativeLayout activityGrabRedPackage;
    private RelativeLayout rlRootGrab;
    private ImageView ivGrab;
    private LinearLayout rlRootGrabNone;
    private ImageView ivRedPackageGrabNoneBgTop;
    private CircleImageView civUserAlbum;
    private TextView tvPackageUserName;
    private TextView tvPackageMessage;
    private TextView tvPackageDetail;
    private TextView tvPackageUnit;
    private TextView tvGrabMessage;
    /**
     * Read from the intent with a default of 0; it goes into the detail link as issueId.
     */
    private int redId;
    /**
     * Starts as the intent's text, but a grab reply overwrites it before its status is posted, so
     * the handler's branches show the server's text.
     */
    private String message;
    private double grabAmount;
    private int senderId;
    private String senderTrueName;
    private int sex;
    private ECloudApp app;
    /**
     * Set true on tap and cleared in onNetFinished, onNetError or when building the request
     * throws, so a second tap cannot start a parallel request.
     */
    private boolean isGrabRequesting = false;

    /**
     * Built with the no-arg constructor during activity construction, so it is bound to the main
     * thread's looper and network callbacks can post UI changes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first hides the grab panel, the result panel and the detail link, so a
            // code with no case, such as the default -1, leaves all three hidden.
            rlRootGrab.setVisibility(View.GONE);
            rlRootGrabNone.setVisibility(View.GONE);
            tvPackageDetail.setVisibility(View.GONE);
            switch (msg.what) {
                // Code 999 shows the result panel with sender name, message and avatar, but with
                // no detail link.
                case 999:
                    tvPackageUserName.setText(senderTrueName);
                    rlRootGrabNone.setVisibility(View.VISIBLE);
                    tvPackageMessage.setText(message);
                    String urlhead = FileHelper.getAlbum(senderId);
                    // A sex value of 1 gets the lady placeholder and any other value gets the man
                    // placeholder while the avatar loads.
                    if (sex == 1) {
                        Glide.with(GrabRedPackageActivity.this).load(urlhead).placeholder(R.drawable.lady).into(civUserAlbum);
                    } else {
                        Glide.with(GrabRedPackageActivity.this).load(urlhead).placeholder(R.drawable.man).into(civUserAlbum);
                    }

                    break;
                // Code 0 shows only the grab panel, whose image is the grab button.
                case 0:
                    rlRootGrab.setVisibility(View.VISIBLE);
                    break;
                // Code 2 shows the same result panel as 999, plus the detail link.
                case 2:
                    rlRootGrabNone.setVisibility(View.VISIBLE);
                    tvPackageMessage.setText(message);
                    tvPackageUserName.setText(senderTrueName);
                    tvPackageDetail.setVisibility(View.VISIBLE);
                    String url = FileHelper.getAlbum(senderId);
                    if (sex == 1) {
                        Glide.with(GrabRedPackageActivity.this).load(url).placeholder(R.drawable.lady).into(civUserAlbum);
                    } else {
                        Glide.with(GrabRedPackageActivity.this).load(url).placeholder(R.drawable.man).into(civUserAlbum);
                    }
                    break;
                // Code 3 shows the result panel with the detail link, the message at text size 30
                // and the unit label; no branch hides that label again.
                case 3:
                    tvPackageUserName.setText(senderTrueName);
                    rlRootGrabNone.setVisibility(View.VISIBLE);
                    tvPackageMessage.setText(message);
                    tvPackageUnit.setVisibility(View.VISIBLE);
                    tvPackageMessage.setTextSize(30);
                    tvPackageDetail.setVisibility(View.VISIBLE);
                    String url1 = FileHelper.getAlbum(senderId);
                    if (sex == 1) {
                        Glide.with(GrabRedPackageActivity.this).load(url1).placeholder(R.drawable.lady).into(civUserAlbum);
                    } else {
                        Glide.with(GrabRedPackageActivity.this).load(url1).placeholder(R.drawable.man).into(civUserAlbum);
                    }
                    break;
                // Code 4 shows the same views as code 2.
                case 4:
                    tvPackageUserName.setText(senderTrueName);
                    rlRootGrabNone.setVisibility(View.VISIBLE);
                    tvPackageMessage.setText(message);
                    tvPackageDetail.setVisibility(View.VISIBLE);
                    String urlbport = FileHelper.getAlbum(senderId);
                    if (sex == 1) {
                        Glide.with(GrabRedPackageActivity.this).load(urlbport).placeholder(R.drawable.lady).into(civUserAlbum);
                    } else {
                        Glide.with(GrabRedPackageActivity.this).load(urlbport).placeholder(R.drawable.man).into(civUserAlbum);
                    }
                    break;
                case 666: //跳转到红包详情
                    // Passing true makes toDetail finish this activity after opening the browser.
                    toDetail(redId, true, GrabRedPackageActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout;
     * it also makes this activity the click listener for three views.
     */
    private void assignViews() {

        activityGrabRedPackage = (RelativeLayout) findViewById(R.id.activity_grab_red_package);
        rlRootGrab = (RelativeLayout) findViewById(R.id.rl_root_grab);
        ivGrab = (ImageView) findViewById(R.id.iv_grab);

        //判断红包是否被抢，是否存在
        rlRootGrabNone = (LinearLayout) findViewById(R.id.rl_root_grab_none);
        ivRedPackageGrabNoneBgTop = (ImageView) findViewById(R.id.iv_red_package_grab_none_bg_top);

        //显示发表红包者的相关信息
        civUserAlbum = (CircleImageView) findViewById(R.id.civ_user_album);
        tvPackageUserName = (TextView) findViewById(R.id.tv_package_user_name);
        tvPackageMessage = (TextView) findViewById(R.id.tv_package_message);
        tvPackageDetail = (TextView) findViewById(R.id.tv_package_detail);
        tvPackageUnit = (TextView) findViewById(R.id.tv_package_unit);
        tvGrabMessage = (TextView) findViewById(R.id.tv_grab_message);
        ivGrab.setOnClickListener(this);
        tvPackageDetail.setOnClickListener(this);
        // A tap on the grab panel outside the image closes the screen, because the image takes its
        // own clicks.
        rlRootGrab.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_red_package);
        app = ECloudApp.i();
        // Views have to be assigned before the status message is handled, because every handler
        // branch touches them.
        assignViews();

        Intent intent = getIntent();

        redId = intent.getIntExtra("redId", 0);
        // A missing status gives -1, which matches no case, so nothing is shown.
        int status = intent.getIntExtra("status", -1);
        senderTrueName = intent.getStringExtra("senderTrueName");
        senderId = intent.getIntExtra("senderId", 0);
        message = intent.getStringExtra("message");
        sex = intent.getIntExtra("sex", 0);
        // The status is queued rather than handled at once, so the panel changes after onCreate
        // returns.
        handler.sendEmptyMessage(status);
        // tvGrabMessage keeps the intent's text; a grab reply does not update it.
        tvGrabMessage.setText(message);
    }

    //跳转
    public static void goGrabRedPackageActivity(Context context, int redId, String senderTrueName, int sendId, String message, int status, int sex) {
        // Puts each argument under the key onCreate reads back; sendId is stored as "senderId".
        Intent intent = new Intent(context, GrabRedPackageActivity.class);
        intent.putExtra("redId", redId);
        intent.putExtra("senderTrueName", senderTrueName);
        intent.putExtra("senderId", sendId);
        intent.putExtra("message", message);
        intent.putExtra("status", status);
        intent.putExtra("sex", sex);
        context.startActivity(intent);
    }

    /**
     * finish按钮点击直接关闭当前 activity
     *
     * @param view
     */
    public void finishActivity(View view) {
        // Calls the overridden finish, so the sliding layout is reset here too.
        finish();
    }

    /**
     * 抢红包
     */
    public void grabRebPackage() {
        // Runs on the shared thread pool; the callbacks below touch the activity and post results
        // to the handler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ECloudApp app = ECloudApp.i();
                    // The token comes from the preferences file named by the packagename string;
                    // without a stored token it is the empty string.
                    SharedPreferences user = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
                    String token = user.getString("token", "");
                    String usrCode = StringUtils.repNull(app.getLoginInfo().getLoginName());
                    // The request body is a JSON object with one key, username, holding the login
                    // name.
                    JSONObject jobject = new JSONObject();
                    jobject.put("username", usrCode);
                    String userinfo = jobject.toString();

                    NetInterface netInterface = new NetInterface(ECloudApp.i());

                    // Arguments after the callback: the packet id as a decimal string, the token
                    // and the JSON body.
                    netInterface.qiangHongBao(new NetInterfaceCallBack() {
                        @Override
                        public void onNetResult(String interfaceAction, String result) {
                            Log.e("pjz", result);
                            try {
                                // The reply must have an int status and a string message. For
                                // example, {"status":2,"message":"..."} stores the text and then
                                // shows the code 2 panel with the detail link.
                                JSONObject jobjs = new JSONObject(result);
                                int status = jobjs.getInt("status");
                                message = jobjs.getString("message");
                                Message msg = Message.obtain();
                                msg.what = status;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                // If the reply cannot be parsed, only a toast is shown; the flag
                                // is cleared later by onNetFinished.
                                Toast.makeText(GrabRedPackageActivity.this, R.string.grab_server_error_tip, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNetError(String interfaceAction, Throwable ex, boolean isOnCallback) {
                            Toast.makeText(GrabRedPackageActivity.this, R.string.grab_server_error_tip, Toast.LENGTH_SHORT).show();
                            isGrabRequesting = false;
                        }

                        @Override
                        public void onNetFinished(String interfaceAction) {
                            isGrabRequesting = false;
                        }
                    }, "" + getIntent().getIntExtra("redId", 0), token, userinfo);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the flag if the request could not be built, so the user can tap
                    // again.
                    isGrabRequesting = false;
                }
            }
        };
        ThreadPoolManager.getInstance().execute(runnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root_grab:
                finish();
                break;
            case R.id.iv_grab:
                // Taps while a request is in flight are ignored.
                if (!isGrabRequesting) {
                    isGrabRequesting = true;
                    grabRebPackage();
                }
                break;
            case R.id.tv_package_detail:
                toDetail(redId, true, this);
                break;
            default:
        }
    }

    /**
     * Builds the link as Const.red_package_detail + "?issueId=" + id + "&token=" + token +
     * "&usercode=" + login name. With id 42, token "abc" and login "u1", it ends with
     * "?issueId=42&token=abc&usercode=u1".
     */
    public static void toDetail(int id, boolean finish, Context context) {
        ECloudApp app = ECloudApp.i();
        SharedPreferences user = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        String token = user.getString("token", "");
        String url = Const.red_package_detail + "?issueId=" + id + "&token=" + token + "&usercode=" + app.getLoginInfo().getLoginName();
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        // Opens the browser screen with IS_SHOWHEAD set to "1".
        intent.putExtra(BrowserActivity.IS_SHOWHEAD,"1");
        context.startActivity(intent);
        // When finish is true, context must be an Activity or the casts throw. Its content root is
        // stored in SlidingManager first, so the overridden finish can reset and remove it.
        if (finish) {
            SlidingManager.i().setLastRootLayout((ViewGroup) ((ViewGroup) (((Activity) context).findViewById(android.R.id.content))).getChildAt(0));
            ((Activity) context).finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Moves the stored root layout back to translationX 0 and then drops it from
        // SlidingManager.
        ViewCompat.setTranslationX(SlidingManager.i().getLastRootLayout(), 0F);
        SlidingManager.i().removeLastRootLayout();
    }
}
