/*
 * Wraps one conversation-list row and hands out its child widgets. Each getter looks its widget up
 * with findViewById on first request and caches it in a field. Keeping the holder with its view
 * means later binds skip those lookups.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.CircleImageView;
import com.calsalia.ecloud.component.reddot.MagicRedDotView;

/**
 * 最近联系人列表控件
 */
public class ConversationHolder {
    /**
     * The only view searched. A getter returns null when the layout lacks its id, and because null
     * is not cached, that lookup repeats on every call.
     */
    private View baseView;
    private CircleImageView contactLogo;// 头像（联系人）
    private TextView contactName;// 联系人名字
    private TextView time;// 联系时间
    private TextView content;// 聊天内容
    private MagicRedDotView unReadCount;// 未读消息数
    private ImageView leaveIco;//离开
    private ImageView notifyicon;
    private ImageView sendFlag;
    private CheckBox cb;
    private ImageView newnotifyicon;

    public ConversationHolder(View baseView) {
        this.baseView = baseView;
    }

    public CircleImageView getContactLogo() {
        if (contactLogo == null) {
            contactLogo = (CircleImageView) baseView.findViewById(R.id.contact_logo_iv);
        }
        return contactLogo;
    }

    public TextView getContactName() {
        if (contactName == null) {
            contactName = (TextView) baseView.findViewById(R.id.contact_name_tv);
        }
        return contactName;
    }

    public TextView getTime() {
        if (time == null) {
            time = (TextView) baseView.findViewById(R.id.contact_time_tv);
        }
        return time;
    }

    public TextView getContent() {
        if (content == null) {
            content = (TextView) baseView.findViewById(R.id.tv_lastChatContent);
        }
        return content;
    }

    public MagicRedDotView getUnReadCount() {
        if (unReadCount == null) {
            unReadCount = (MagicRedDotView) baseView.findViewById(R.id.contact_unread_mrd);
        }
        return unReadCount;
    }

    public ImageView getLeaveIco() {
        if (leaveIco == null) {
            leaveIco = (ImageView) baseView.findViewById(R.id.iv_leave_ico);
        }
        return leaveIco;
    }

    /**
     * notifyicon and newnotifyicon are separate widgets under different ids, iv_notifyicon and
     * iv_newnotice.
     */
    public ImageView getNotifyicon() {
        if (notifyicon == null)
            notifyicon = (ImageView) baseView.findViewById(R.id.iv_notifyicon);
        return notifyicon;
    }
    public ImageView getNewnotifyicon() {
        if (newnotifyicon == null)
            newnotifyicon = (ImageView) baseView.findViewById(R.id.iv_newnotice);
        return newnotifyicon;
    }

    public ImageView getSendFlag() {
        if (sendFlag == null)
            sendFlag = (ImageView) baseView.findViewById(R.id.iv_sending_ico);
        return sendFlag;
    }

    public View getBaseView() {
        return baseView;
    }

    /**
     * 删除聊天
     */
    public CheckBox getCheckBox(){
        if(cb==null){
            cb = (CheckBox) baseView.findViewById(R.id.cb_chat_list);
        }
        return cb;
    }
}
