/*
 * Shows the settings and member grid for one chat and turns taps into calls on
 * IMChatInfoController, which reports back through the ChatInfoScreen callbacks. onCreate reads
 * chatid, chattype and subject from the saved state or the launching intent, initializes the
 * controller, builds the views and then asks for the members. listData holds real members plus
 * control tiles (add, delete, blank, more, collapse) that the grid click handler tells apart by
 * item type. Renames, member additions and contact views run as child activities whose results
 * come back through onActivityResult. An album content observer refreshes the grid from its
 * registration in onCreate until it is unregistered in onDestroy.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.MemberGridView;
import com.calsalia.ecloud.component.SwitchButton;
import com.calsalia.ecloud.controller.IMChatInfoController;
import com.calsalia.ecloud.im.activity.adapter.ChatMemberListAdapter;
import com.calsalia.ecloud.im.data.Contact;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.service.AlbumContentObserver;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.ChatInfoScreen;
import com.calsalia.ecloud.utils.FileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the Android screen and the ChatInfoScreen the controller drives. Flag
 * fields mirror switch and grid states so that click handlers can choose what to request next.
 */
public class ChatInfoActivity extends BaseActivity implements ChatInfoScreen {

    /** 更改群主题 **/
    private static final int UPDATE_GROUP_SUBJECT = 1;

    /** 更新群人员 **/
    private static final int ADD_GROUP_MEMBER = 2;

    /** 查看用户信息 **/
    private static final int USER_IFON = 3;
    public static  final String TAG = "ChatInfoActivity";
    /**
     * Local copy of the pin state; the topButton click toggles it and setTop overwrites it with
     * whatever the controller reports.
     */
    private boolean isTop = false;

    /**
     * Mirrors the add-contact switch; set only through setAddContact, and read to decide which
     * value to request on the next tap.
     */
    private boolean isAdded = false;

    /**
     * True while the grid is in member-removal mode; plain member taps then remove instead of
     * opening a profile.
     */
    private boolean isDeleteStatus = false;

    /**
     * Backing list for chatMemberListAdapter, mixing real members with control and placeholder
     * tiles; getListData returns this same instance.
     */
    private List<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();

    private IMChatInfoController controller;


    private MemberGridView member_GridView;

    private SwitchButton topButton, newNoticeButton, addContactButton;

    private TextView addContactName;

    private RelativeLayout check_recode_view, new_view, common_group_view, chat_group_rename,delete_recode_view;
    // 改变群名称
    private TextView group_name_tv;

    private ChatMemberListAdapter chatMemberListAdapter;

    private Button quitButton;

    /**
     * 1 marks a group chat in initView and in the rename and quit wiring; 2 hides the hide and
     * add-contact rows; 0 is the default when the intent lacks the extra.
     */
    private int chattype;

    private ProgressBar chat_info_more_Progress;

    private ProgressDialog progressDialog;

    /**
     * Whether the grid shows every member (after a "more" tap) or the collapsed list; passed to
     * every reload so that edits keep the current expansion.
     */
    private boolean isAll = false;

    private String chatid = "";

    // 群名称
    private String subject = "";

    private View chat_hide_divideLine, add_contant_divideLine;

    private Button btn_back;

    private ImageView backimage;

    /**
     * Member chosen for removal, kept until the controller calls removeMember() back, which
     * deletes this object from listData.
     */
    private ChatMemberModel removeMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_info_screen);
        btn_back = (Button) findViewById(R.id.btn_back);
        backimage = (ImageView) findViewById(R.id.backimage);
        backimage.setVisibility(View.VISIBLE);
        btn_back.setVisibility(View.GONE);
        backimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        // A restored instance takes its keys from onSaveInstanceState, not from the intent, so the
        // chat survives recreation even if the intent extras were changed by startActivity calls
        // in between.
        if (savedInstanceState != null) {
            chatid = savedInstanceState.getString("chatid");
            chattype = savedInstanceState.getInt("chattype");
            subject = savedInstanceState.getString("subject");
        } else {
            Intent intent = getIntent();
            chatid = intent.getStringExtra("chatid");
            subject = intent.getStringExtra("subject");
            chattype = intent.getIntExtra("chattype", 0);
        }

        // The controller must be initialized before the views are built, because the click
        // listeners wired in initView call into it right away.
        controller = new IMChatInfoController(this, this);

        controller.initialize(userid, usercode, chatid, chattype);

        initTitleView();

        initGridView();

        initView();

        // Runs only after initGridView has created chatMemberListAdapter, which the screen
        // callbacks and the album handler both use.
        controller.loadMember();

        albumDownListener=new AlbumContentObserver(albumUpdateHandler);
        // Notifications for descendant URIs are also received, so a change to any album entry
        // under this URI refreshes the grid.
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
    }
    private AlbumContentObserver albumDownListener;
    /**
     * Built on the thread that creates the activity, so it runs on the UI thread. Each album
     * change only redraws the adapter and does not reload members.
     */
    private Handler albumUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            chatMemberListAdapter.notifyDataSetChanged();
        }

    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chatid", chatid);
        outState.putString("subject", subject);
        outState.putInt("chattype", chattype);
    }

    /**
     * Results that are not RESULT_OK are ignored entirely, so a cancelled child activity changes
     * nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_GROUP_SUBJECT:
                    // An empty or missing subject shows the no-name text, the same rule initView
                    // applies on first display.
                    subject = intent.getStringExtra("subject");
                    if (TextUtils.isEmpty(subject)) {
                        group_name_tv.setText(getResources().getString(R.string.no_name));
                    } else {
                        group_name_tv.setText(subject);
                    }

                    break;
                case ADD_GROUP_MEMBER:
                    // A changed chat type, for example members added to a one-to-one chat so it
                    // becomes a group, means a different chat id. The caller is told to finish,
                    // and a fresh ChatActivity is started on the new id with CLEAR_TOP. The same
                    // type only reloads the grid, keeping the expansion and passing false for
                    // delete mode.
                    int newchattype = intent.getIntExtra("chattype", chattype);
                    if (newchattype != chattype) {
                        Intent chatIntent = new Intent();
                        chatIntent.putExtra("finish", true);
                        setResult(RESULT_OK, chatIntent);

                        chatid = intent.getStringExtra("chatid");
                        Intent newChatIntent = new Intent(this, ChatActivity.class);
                        newChatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newChatIntent.putExtra("chatid", chatid);
                        newChatIntent.putExtra("chattype", newchattype);
                        startActivity(newChatIntent);
                        finish();
                    } else {
                        controller.reloadGroupMenber(isAll, false, chat_info_more_Progress);
                    }
                    break;
                case USER_IFON:
                    // After a contact view returns OK, this screen finishes with finish=true for
                    // its caller, then drops into default, which only breaks.
                    Intent i = new Intent();
                    i.putExtra("finish", true);
                    setResult(RESULT_OK, i);
                    finish();
                default:
                    break;
            }

        }

    }

    /**
     * Returns the current subject to the caller so that a rename made here can be shown there;
     * onKeyDown routes the hardware back key here too.
     */
    @Override
    protected void back() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("subject", subject);
        setResult(RESULT_OK, intent);
        finish();

    }

    private void initTitleView() {
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.chat_info_lable));
    }

    private void initGridView() {
        member_GridView = (MemberGridView) findViewById(R.id.member_item_gv);

        chat_info_more_Progress = (ProgressBar) findViewById(R.id.chat_info_more_Progress);
        chatMemberListAdapter = new ChatMemberListAdapter(this, listData);

        member_GridView.setAdapter(chatMemberListAdapter);
        // Dispatches on the tapped entry's item type; any type other than 1 to 5 is treated as a
        // real member.
        member_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ChatMemberModel memberModel = listData.get(position);
                // 1 添加, 2 删除, 3 空白, 4 更多, 5 收起
                if (memberModel.getItemtype() == 1) {
                    Intent intent = new Intent(ChatInfoActivity.this,
                            ContactSelectActivity.class);
                    intent.putExtra("chattype", chattype);
                    intent.putExtra("origin", 2);
                    intent.putExtra("value", chatid);
                    startActivityForResult(intent, ADD_GROUP_MEMBER);

                } else if (memberModel.getItemtype() == 2) {
                    // True only when the list holds more than five entries. With six or more, each
                    // tap toggles delete mode. With exactly five or fewer, delete mode is forced
                    // off and a tip is shown instead.
                    if (listData.size() >= 5 && listData.size() != 5) {
                        if (isDeleteStatus) {
                            isDeleteStatus = false;
                        } else {
                            isDeleteStatus = true;
                        }
                        chatMemberListAdapter
                                .setDeleteStatus(isDeleteStatus);

                        controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
                    } else {
                        isDeleteStatus = false;
                        chatMemberListAdapter
                                .setDeleteStatus(isDeleteStatus);
                        controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
                        Toast.makeText(ChatInfoActivity.this,
                                R.string.edit_group_member_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (memberModel.getItemtype() == 3) {
                    resetMemberView();
                } else if (memberModel.getItemtype() == 4) {
                    // The progress bar is shown before the full reload and is passed to the
                    // controller; isAll is updated only after the request has been issued.
                    chat_info_more_Progress.setVisibility(View.VISIBLE);
                    controller.reloadGroupMenber(true, isDeleteStatus, chat_info_more_Progress);
                    isAll = true;
                } else if (memberModel.getItemtype() == 5) {
                    controller.reloadGroupMenber(false, isDeleteStatus, chat_info_more_Progress);
                    isAll = false;
                } else {
                    if (isDeleteStatus) {
                        // Removing yourself is refused in delete mode; otherwise checkMemberNum
                        // may veto the removal before the controller is asked.
                        if (memberModel.getUserid() == userid) {
                            String msg = getResources().getString(R.string.Remove_self_not_allowed);
                            Toast.makeText(ChatInfoActivity.this,
                                    msg,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (!checkMemberNum()) {
                                // Stored before the request so that the removeMember() callback
                                // knows which entry to drop.
                                removeMember = memberModel;
                                controller.removeMember(memberModel.getUserid());
                            }
                        }
                    } else {
                        // Profiles open only for users that OrganizationDAO knows, and not for
                        // people flagged as having left; other taps do nothing, or only show the
                        // toast.
                        if (OrganizationDAO.getInstance()
                                .getUserShortInfo(memberModel.getUserid()
                                ) != null) {
                            boolean quitPerson = ChatDAO.getInstance().getQuitPerson(Integer.valueOf(memberModel.getUserid()));
                            if (quitPerson){
                                Toast.makeText(ChatInfoActivity.this, "离职人员，无法查看详细信息", Toast.LENGTH_LONG).show();
                            }else{
                                Intent intent = new Intent(ChatInfoActivity.this, ContactViewActivity.class);
                                intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
                                intent.putExtra("from_tag", "from_chat");
                                ChatInfoActivity.this.startActivityForResult(intent, USER_IFON);
                            }
                        }
                    }
                }
            }

        });

    }

    /**
     * Counts entries with a non-empty chat id, which leaves out control tiles that carry none. A
     * count of three or less shows the tip and returns true, which blocks removal. For example,
     * four counted members return false and the removal goes ahead.
     */
    private boolean checkMemberNum() {
        int count = 0;
        boolean flag = false;
        for (int i = 0; i < listData.size(); i++) {
            ChatMemberModel chatMemberModel = listData.get(i);
            if (!TextUtils.isEmpty(chatMemberModel.getChatid())) {
                count++;
            }
        }
        if (count <= 3) {
            Toast.makeText(ChatInfoActivity.this, R.string.edit_group_member_tip, Toast.LENGTH_SHORT).show();
            flag = true;
        }
        return flag;
    }

    /**
     * Leaves delete mode on both the adapter and the local flag, then reloads with the current
     * expansion; used by blank-tile taps and by onResume.
     */
    private void resetMemberView() {
        isDeleteStatus = false;
        chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
        controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
    }

    private void initView() {
        addContactName = (TextView) findViewById(R.id.add_contant_name);
        chat_group_rename = (RelativeLayout) findViewById(R.id.chat_group_rename);
        delete_recode_view = (RelativeLayout) findViewById(R.id.delete_recode_view);

        chat_hide_divideLine = findViewById(R.id.chat_hide_divideLine);
        add_contant_divideLine = findViewById(R.id.add_contant_divideLine);
        // 群组
        if (chattype == 1) {
            chat_group_rename.setVisibility(View.VISIBLE);
            if (chattype == 1) {
                chat_group_rename.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatInfoActivity.this, ChatUpdataActivity.class);
                        intent.putExtra("groupid", chatid);
                        intent.putExtra("subject", subject);
                        startActivityForResult(intent, UPDATE_GROUP_SUBJECT);

                    }
                });
                quitButton = (Button) findViewById(R.id.quitButton);
                quitButton.setVisibility(View.VISIBLE);
                quitButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        quitChat();
                    }

                });
            }

            addContactName.setText(getResources().getString(R.string.add_contant_group));
        } else {
            addContactName.setText(getResources().getString(R.string.add_contant_person));
            chat_group_rename.setVisibility(View.GONE);
        }

        // These rows are hidden only for chat type 2; types 0 and 1 keep them.
        new_view = (RelativeLayout) findViewById(R.id.chat_hide_view);
        common_group_view = (RelativeLayout) findViewById(R.id.add_contant_view);

        if (chattype == 2) {
            new_view.setVisibility(View.GONE);
            common_group_view.setVisibility(View.GONE);
            chat_hide_divideLine.setVisibility(View.GONE);
            add_contant_divideLine.setVisibility(View.GONE);
        }
        topButton = (SwitchButton) findViewById(R.id.top_status_view);
        topButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Passes the current pin state, which the controller flips, as each tap does.
                controller.changeTop(isTop);
                isTop = !isTop;
            }

        });
        newNoticeButton = (SwitchButton) findViewById(R.id.hide_status_view);
        newNoticeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                controller.setHideStatus();
            }
        });
        addContactButton = (SwitchButton) findViewById(R.id.add_contact_status_view);
        // Asks for the opposite of the current add-contact state. isAdded itself changes only when
        // the controller answers through setAddContact.
        addContactButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (isAdded) {
                    controller.addContact(false);
                } else {
                    controller.addContact(true);
                }
            }
        });

        check_recode_view = (RelativeLayout) findViewById(R.id.check_recode_view);
        check_recode_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.checkRecord();
            }
        });


        delete_recode_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeChat();
            }
        });

        group_name_tv = (TextView) findViewById(R.id.group_name_tv);
        if (TextUtils.isEmpty(subject)) {
            group_name_tv.setText(getResources().getString(R.string.no_name));
        } else {
            group_name_tv.setText(subject);
        }


    }

    //清空会话
    protected void removeChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.empty_all_chat));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Indeterminate and not cancelable, so the dialog stays up until the controller
                // calls dismissProgress after clearing the records.
                progressDialog = ProgressDialog.show(
                        ChatInfoActivity.this,
                        null,
                        getResources().getString(R.string.cleaning_records),
                        true, false);
                dialog.dismiss();
                controller.removeChat();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    private void quitChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.delete_and_exit));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The screen is not closed here; the controller's quitGroup callback does that.
                controller.quitGroup();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that returns while in delete mode goes back to normal mode, then refreshes the
        // grid and has the controller re-check the contact state.
        if (isDeleteStatus) {
            resetMemberView();
        }
        chatMemberListAdapter.notifyDataSetChanged();
        controller.checkContant();
    }

    @Override
    protected void onDestroy() {
        // Deletes the album image named after this chat id before teardown; the adapter and
        // controller are released next, and the observer is unregistered last.
        FileHelper.deleteUserAlbum(chatid + ".png");
        super.onDestroy();
        if (chatMemberListAdapter != null) {
            chatMemberListAdapter.onDestory();
        }
        if (controller != null) {
            controller.onDestroy();
        }
        getContentResolver().unregisterContentObserver(albumDownListener);
    }

    public Object getUiScreen() {
        return this;
    }

    public List<ChatMemberModel> getListData() {
        return listData;
    }

    /**
     * The grid is hidden around notifyDataSetChanged and shown again, the same sequence
     * removeMember uses after editing the list.
     */
    public void updateGridView() {
        member_GridView.setVisibility(View.GONE);
        chatMemberListAdapter.notifyDataSetChanged();
        member_GridView.setVisibility(View.VISIBLE);
    }

    /**
     * progressDialog exists only after the clear-records confirmation, hence the null check; calls
     * at other times do nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Tag 1 unchecks the hide switch, and any other tag checks it.
     */
    public void setHideStatusView(int tag, boolean flag) {
        if (tag == 1) {
            newNoticeButton.setChecked(false);

        } else {
            newNoticeButton.setChecked(true);
        }
    }

    public void setTitle(String title) {
        setTopTitle(title);
    }


    /**
     * Works only when removeMember is still in the list, checked by equals; otherwise nothing
     * changes. Trailing blank placeholders are trimmed from the end down to index 1, and index 0
     * is never examined. The title gets the count of entries with a non-empty chat id, for example
     * label(5). The grid is then padded back to full rows of four.
     */
    public void removeMember() {
        if (listData.remove(removeMember)) {
            int size = listData.size();
            // 去掉末尾的空白占位
            for (int i = size - 1; i > 0; i--) {
                if (listData.get(i).getItemtype() == 3) {
                    listData.remove(i);
                } else {
                    break;
                }
            }
            size = listData.size();
            int count = 0;
            for (ChatMemberModel chatMemberModel : listData) {
                // This local chatid shadows the field, so the activity's chat id is left
                // unchanged.
                String chatid = chatMemberModel.getChatid();
                if (!TextUtils.isEmpty(chatid)) {
                    count++;
                }
            }
            setTopTitle(getResources().getString(
                    R.string.chat_info_lable)
                    + String.format("(%d)", count));
            addBlankMember(size);
            member_GridView.setVisibility(View.GONE);
            chatMemberListAdapter.notifyDataSetChanged();
            member_GridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends 4 minus (size mod 4) blank tiles. A size of 6 gives 2 blanks for a total of 8, while
     * a size of 8 gives 4 blanks, a whole extra row. The same placeholder object is added each
     * time, so all the blanks share one instance.
     */
    private void addBlankMember(int size) {
        int num = size % 4;
        int n = 4 - num;
        ChatMemberModel memberModel = new ChatMemberModel();
        memberModel.setItemtype(3);
        for (int i = 0; i < n; i++) {
            listData.add(memberModel);
        }
    }

    /**
     * Closes with finish=true so that the caller closes the chat view as well.
     */
    public void quitGroup() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("finish", true);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected String getTAG() {
        return TAG;
    }


    @Override
    public void setAddContact(boolean flag, boolean finish) {
        // Switch and flag are set together, so the next addContactButton tap requests the opposite
        // of this value.
        addContactButton.setChecked(flag);
        isAdded = flag;
        if (finish && chattype != 1 && chattype == 0 && flag) {
        }

    }

    @Override
    public void setTop(boolean flag) {
        // Overrides the local toggle in the topButton click with the controller's reported state,
        // keeping the switch and isTop in step.
        isTop = flag;
        topButton.setChecked(flag);
    }
}
