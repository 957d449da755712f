/*
 * Shows one platform's details taken from Intent extras, and lets the user toggle a per-platform
 * shield flag and delete the stored chat records. The flag is kept in a private SharedPreferences
 * file named by the packagename string resource. Its key is the pid followed by "isShielded".
 * initView reads the flag to choose the checkbox image, and onClick flips it and swaps the image.
 * Deleting the chat goes through the PlatFormDao singleton, using userid and pid.
 */
package com.calsalia.ecloud.ec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.store.PlatFormDao;

public class ServiceCodeInfo extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ServiceCodeInfo";
    private SharedPreferences mPrefs;
    private int pid;
    private String desc;
    private String imagePath;
    private String subject;
    private ImageView imageView;
    private TextView subjectTextView;
    private TextView descTextView;
    private RelativeLayout hideChatView, viewHistoryChatView;
    private ImageView hideCheckBoxImage;
    private Button clearRecord;
    private PlatFormDao platformDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_code_info);
        platformDAO = PlatFormDao.getInstance();
        // Preferences are opened before initView, because initView reads the shield flag from them
        // straight away.
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // A missing pid gives 0, so the preference key becomes "0isShielded". For pid 42 the key
        // is "42isShielded".
        pid = intent.getIntExtra("pid", 0);
        subject = intent.getStringExtra("subject");
        desc = intent.getStringExtra("desc");
        imagePath = intent.getStringExtra("imagePath");
        initHeader();
        setTopTitle(subject);
        hiddenFunctionButton();
        imageView = (ImageView) findViewById(R.id.service_code_item_img);
        subjectTextView = (TextView) findViewById(R.id.service_code_item_text);
        descTextView = (TextView) findViewById(R.id.service_code_item_introduce);
        hideChatView = (RelativeLayout) findViewById(R.id.chat_hide_view);
        hideCheckBoxImage = (ImageView) findViewById(R.id.hide_status_view);
        viewHistoryChatView = (RelativeLayout) findViewById(R.id.view_history_message);
        clearRecord = (Button) findViewById(R.id.clear_Button);

        // TextUtils.isEmpty is true for both null and "". In that case a bundled drawable is
        // chosen by pid. Otherwise the path is parsed as a Uri and shown.
        if (TextUtils.isEmpty(imagePath)) {
            // Integer.valueOf gives an Integer, which is unboxed for the == test against the int
            // pid, so the values are compared, not the references.
            if (pid == Integer.valueOf("1387201386")) {// platform with its own built-in icon
                imageView.setImageResource(R.drawable.csair_hot_icon);
            } else {
                imageView.setImageResource(R.drawable.service_default_ico);
            }
        } else {
            imageView.setImageURI(Uri.parse(imagePath));
        }
        subjectTextView.setText(subject);
        descTextView.setText(desc);
        // A pid with no stored entry reads as false, so the unchecked image is shown.
        boolean isShielded = mPrefs.getBoolean(pid + "isShielded", false);
        if (isShielded) {
            hideCheckBoxImage.setImageResource(R.drawable.checked_icon);
        } else {
            hideCheckBoxImage.setImageResource(R.drawable.un_checked_icon);
        }
        hideChatView.setOnClickListener(this);
        viewHistoryChatView.setOnClickListener(this);
        clearRecord.setOnClickListener(this);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_hide_view) {
            // The flag is read again from preferences rather than cached. commit writes
            // synchronously, so the next read sees the new value. For example, false becomes true
            // and the checked image is shown.
            boolean isShielded = mPrefs.getBoolean(pid + "isShielded", false);
            if (isShielded) {
                mPrefs.edit().putBoolean(pid + "isShielded", false).commit();
                hideCheckBoxImage.setImageResource(R.drawable.un_checked_icon);
            } else {
                mPrefs.edit().putBoolean(pid + "isShielded", true).commit();
                hideCheckBoxImage.setImageResource(R.drawable.checked_icon);
            }
        } else if (id == R.id.clear_Button) {
            // The toast appears only when the returned count is greater than zero. A result of 0
            // shows nothing.
            long number = platformDAO.deleteChatRecord(userid, pid);
            if (number > 0) {
                Toast.makeText(this, "聊天记录清除成功!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
