/*
 * Lets the user pick a chat to send forwarded content into: either one of the recent chats loaded
 * in the background, or a new one chosen through ContactSelectActivity. The content arrives as
 * intent extras, either a batch_forward list of file maps or single value, filesize, name and url
 * fields, and is kept in fields until the user confirms. Both ways of choosing end in
 * showForwardDialog, whose confirm button passes the content and the chosen chat on to
 * ChatActivity and closes this screen.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.ChatListView;
import com.calsalia.ecloud.ec.share.Share;
import com.calsalia.ecloud.im.activity.adapter.ForwardAdapter;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//选择转发联系人
public class ShareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Returned by getTAG; the string is used as it stands.
     */
    public static final String TAG = "ForwardActivity";

    private FrameLayout newChatView;
    private ChatListView forwardView;
    private ForwardAdapter forwardAdapter;
    /**
     * Shared with ForwardAdapter. LoadChatTask refills it in place, so the adapter keeps the same
     * reference.
     */
    private List<ChatModel> listData = new ArrayList<ChatModel>();
    private int contentType;
    private String value;
    private int filesize;
    private String name;
    private String url;
    /**
     * Non-null only when a batch was passed. It decides which set of extras showForwardDialog
     * sends.
     */
    private ArrayList<HashMap<String,Object>> batch_files = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_forward);
        contentType = getIntent().getIntExtra("contentType", 0);

        // A batch list takes priority, and the single-file fields are then left unset.
        if(getIntent().hasExtra("batch_forward")){
            batch_files = (ArrayList)getIntent().getSerializableExtra("batch_forward");
        }else{
            value = getIntent().getStringExtra("value");
            filesize = getIntent().getIntExtra("filesize", 0);
            name = getIntent().getStringExtra("name");
            url = getIntent().getStringExtra("url");
        }
        initHeader();
        initView();
        // Queries share targets only to print them. Any failure is printed and ignored, so the
        // screen still loads.
        try {
            Share sample = new Share();
            List<ResolveInfo> appList= sample.getShareTargets(this);
            System.out.println(appList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads recent chats for userid off the main thread; the list stays empty until
        // onPostExecute runs.
        new LoadChatTask().execute(userid);
    }

    private void initView() {
        setTopTitle(getResources().getString(R.string.select));
        hiddenFunctionButton();
        newChatView = (FrameLayout) findViewById(R.id.new_chat_view);
        newChatView.setOnClickListener(this);

        forwardView = (ChatListView) findViewById(R.id.forward_list_view);
        forwardAdapter = new ForwardAdapter(this, listData);
        forwardView.setAdapter(forwardAdapter);
        forwardView.setOnItemClickListener(this);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // 建立新对话
        if (v.getId() == R.id.new_chat_view) {
            // Opens contact selection with chattype -1, origin 2 and an empty value. The chosen
            // chat comes back in onActivityResult under request code 0.
            Intent intent = new Intent(this, ContactSelectActivity.class);
            intent.putExtra("chattype", -1);
            intent.putExtra("origin", 2);
            intent.putExtra("value", "");
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed selection goes on; the request code is not checked.
        if (resultCode == RESULT_OK) {
            int chattype = data.getIntExtra("chattype", 0);
            String chatid = data.getStringExtra("chatid");
            String subject = data.getStringExtra("subject");
            ChatModel model = new ChatModel();
            model.setSubject(subject);
            model.setChatid(chatid);
            // With no subject, the member-name string from ChatDAO is used with its last character
            // dropped, so a 7-character string becomes its first 6.
            if (TextUtils.isEmpty(subject)) {
                subject = ChatDAO.getInstance().getChatMemberName(chatid);
                if (!TextUtils.isEmpty(subject))
                    model.setSubject(subject.substring(0, subject.length() - 1));
            }
            model.setChattype(chattype);
            showForwardDialog(model);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatModel model = listData.get(position);
        showForwardDialog(model);
    }

    /**
     * Builds the confirm dialog's title from the chat: a group icon for chattype 1, or for
     * chattype 0 the user's album or status icon plus a presence badge.
     */
    private void showForwardDialog(final ChatModel model) {
        View forwardView = View.inflate(this, R.layout.im_forward_dialog, null);
        ImageView userIcon = (ImageView) forwardView.findViewById(R.id.iv_user_icon);
        ImageView leaveIcon = (ImageView) forwardView.findViewById(R.id.iv_leave_ico);
        leaveIcon.setVisibility(View.GONE);
        TextView userNameText = (TextView) forwardView.findViewById(R.id.tv_user_name);
        userNameText.setText(model.getSubject());
        if (model.getChattype() == 1) {
            userIcon.setImageResource(R.drawable.group_default);
        } else if (model.getChattype() == 0) {
            // Single chats use chatid as the numeric user id, so it must parse as an int.
            int userid = Integer.parseInt(model.getChatid());
            int logintype = app.getUserLogintype(userid);
            int onlinetype = app.getUserOnLineType(userid);
            Bitmap album = FileHelper.readUserAlbum(userid, 90, 120, 1);
            if (album != null) {
                // Online types 0 and 3 show the album in grey; every album gets its corners
                // rounded with radius 10.
                if(onlinetype==0 || onlinetype == 3)
                    album = ImageUtil.getGray(album);
                album = ImageUtil.toRoundCorner(album, 10f);
                userIcon.setImageBitmap(album);
            } if (album == null) {
                int resid = ImageUtil.getUserStatusRes(userid, model.getSex());
                userIcon.setImageResource(resid);
            }
            //判断是否显示离开 手机 电脑

            if(onlinetype==2){//离开
                leaveIcon.setVisibility(View.VISIBLE);
                leaveIcon.setImageResource(R.drawable.state_leave);
            }else if(logintype == 1||logintype == 2){//手机或Pad
                leaveIcon.setImageResource(R.drawable.state_phone);
                leaveIcon.setVisibility(View.VISIBLE);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(forwardView);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ShareActivity.this, ChatActivity.class);
                // CLEAR_TOP reuses an existing ChatActivity in the task and closes the activities
                // above it; this screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("contentType", contentType);
                intent.putExtra("chatid", model.getChatid());
                intent.putExtra("chattype", model.getChattype());
                intent.putExtra("subject", model.getSubject());
                // Batch content is sent once and the field is cleared. Otherwise the single-file
                // fields are sent, null for any that were not passed.
                if(batch_files!=null){
                    intent.putExtra("batch_forward", batch_files);
                    batch_files = null;
                }else{
                    intent.putExtra("value", value);
                    intent.putExtra("filesize", filesize);
                    intent.putExtra("name", name);
                    intent.putExtra("url", url);
                }
                startActivity(intent);
                finish();
            }
        });
        // Cancel only closes the dialog, leaving the list open for another choice.
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    private class LoadChatTask extends AsyncTask<Integer, Void, ArrayList<ChatModel>> {
        @Override
        protected ArrayList<ChatModel> doInBackground(Integer... params) {
            ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
            ChatDAO.getInstance().loadRecentChat(listData, params[0]);
            return listData;
        }
        @Override
        protected void onPostExecute(ArrayList<ChatModel> result) {
            listData.clear();
            listData.addAll(result);
            forwardAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
