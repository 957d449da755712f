/*
 * Lets the user pick the chat that shareContent is forwarded into. Recent chats load from ChatDAO
 * in a background task and fill the list, and the new-chat row opens ContactSelectActivity for a
 * result. Both paths end in showForwardDialog with a ChatModel. On confirm it opens ChatActivity
 * with that chat's id, type and subject, passes the content as lightappcontent, and closes this
 * screen.
 */
package com.calsalia.ecloud.im.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.ChatListView;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.im.activity.ContactSelectActivity;
import com.calsalia.ecloud.im.activity.adapter.ForwardAdapter;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 把网页分享来的内容（shareContent，一段消息JSON）转发到选定的会话：最近会话或新建会话，
 * 确认后打开该会话，由ChatActivity把它作为文本消息发出
 */
public class DocumentForwardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DocumentForwardActivity";
    private ForwardAdapter forwardAdapter;
    /**
     * The adapter is built on this same list object, so it must be refilled in place, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<ChatModel> listData = new ArrayList<ChatModel>();
    private String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_forward);
        // Null when the extra is absent; it is not checked here and is passed on unchanged to
        // ChatActivity.
        shareContent = getIntent().getStringExtra("shareContent");
        initHeader();
        setTopTitle(getResources().getString(R.string.select));
        hiddenFunctionButton();
        findViewById(R.id.new_chat_view).setOnClickListener(this);
        // The forward layout's save-to-cloud choice is hidden, so only chats can be picked as the
        // destination.
        findViewById(R.id.save_to_cloud).setVisibility(View.GONE);
        ChatListView forwardView = (ChatListView) findViewById(R.id.forward_list_view);
        forwardAdapter = new ForwardAdapter(this, listData);
        forwardView.setAdapter(forwardAdapter);
        forwardView.setOnItemClickListener(this);
        new AsyncTask<Integer, Void, ArrayList<ChatModel>>() {
            @Override
            protected ArrayList<ChatModel> doInBackground(Integer... params) {
                ArrayList<ChatModel> result = new ArrayList<ChatModel>();
                // params[0] is the userid handed to execute below; loadRecentChat fills the list
                // it is given instead of returning one.
                ChatDAO.getInstance().loadRecentChat(result, params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<ChatModel> result) {
                // Runs on the main thread, so replacing the list contents and notifying the
                // adapter cannot race with the list drawing.
                listData.clear();
                listData.addAll(result);
                forwardAdapter.notifyDataSetChanged();
            }
        }.execute(userid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_chat_view) {
            Intent intent = new Intent(this, ContactSelectActivity.class);
            intent.putExtra("chattype", -1);
            intent.putExtra("origin", 2);
            intent.putExtra("value", "");
            // The selection comes back through onActivityResult; request code 0 is not checked
            // there, because this is the only activity started for a result.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the selector, or a result with no data, leaves the screen as it was with no
        // dialog.
        if (resultCode == RESULT_OK && data != null) {
            ChatModel model = new ChatModel();
            model.setChatid(data.getStringExtra("chatid"));
            model.setChattype(data.getIntExtra("chattype", 0));
            String subject = data.getStringExtra("subject");
            if (TextUtils.isEmpty(subject)) {
                // 与ShareActivity相同：没有标题时用成员名，去掉末尾的分隔符
                subject = ChatDAO.getInstance().getChatMemberName(model.getChatid());
                if (!TextUtils.isEmpty(subject)) {
                    // Drops exactly one trailing character, so a member string of length 12 keeps
                    // its first 11 characters; an empty or null name is left as it is.
                    subject = subject.substring(0, subject.length() - 1);
                }
            }
            model.setSubject(subject);
            showForwardDialog(model);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showForwardDialog(listData.get(position));
    }

    private void showForwardDialog(final ChatModel model) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.forwarding)
                .setMessage(model.getSubject())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(DocumentForwardActivity.this, ChatActivity.class);
                        // If a ChatActivity is already in the task, the activities above it are
                        // cleared, so the chat receives this intent instead of being stacked a
                        // second time.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("chatid", model.getChatid());
                        intent.putExtra("chattype", model.getChattype());
                        intent.putExtra("subject", model.getSubject());
                        intent.putExtra("lightappcontent", shareContent);
                        startActivity(intent);
                        // Closing here means Back from the chat does not return to this picker.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
