/*
 * Binds chat messages to list rows. init reloads the adapter's list from PublicChatManager's
 * message list when given -1000, the value its own comment marks as public chat, and always
 * triggers a redraw. getView inflates a new row on each call and binds it at once through
 * ViewHolder. ViewHolder looks up the row's three views and fills them with sender name, formatted
 * send time and rich text.
 */
package com.calsalia.ecloud.live.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.live.watch.bean.AbsChatMessage;
import com.calsalia.ecloud.live.watch.manager.PublicChatManager;
import com.calsalia.ecloud.live.watch.widget.MyTextViewEx;
import com.calsalia.ecloud.utils.DateUtil;

public class ChatAdapter extends AbstractAdapter<AbsChatMessage> {

    /**
     * These three fields are shared by every holder, and each ViewHolder constructor overwrites
     * them. A holder must therefore be bound before the next one is built, which getView does by
     * calling init right after construction.
     */
    private MyTextViewEx mViewContextText;
    private TextView mTimetext;
    private TextView mSendNameText;

    public ChatAdapter(Context context) {
        super(context);
    }

    public void init(long mUserID) {
        // Any other ID leaves the current list untouched and only refreshes the view.
        if (mUserID == -1000) {
            objectList.clear();
            //如果为公共聊天
            objectList.addAll(PublicChatManager.getIns().getMsgList());
        }
        notifyDataSetChanged();
    }

    @Override
    protected View createView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.live_item_chat, null);
        return v;
    }

    @Override
    protected  AbstractViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createView();
        AbstractViewHolder mAbstractViewHolder = createViewHolder(view);
        view.setTag(mAbstractViewHolder);
        mAbstractViewHolder.init(position);
        return view;
    }

    protected class ViewHolder extends AbstractViewHolder {
        public ViewHolder (View currView) {
            mViewContextText = (MyTextViewEx) currView.findViewById(R.id.chatcontexttextview);
            mTimetext = (TextView) currView.findViewById(R.id.chattimetext);
            mSendNameText = (TextView) currView.findViewById(R.id.chatnametext);
        }

        public void init(int position) {
            long mSendTime = objectList.get(position).getTime();
            mSendNameText.setText(objectList.get(position).getSendUserName());
            mTimetext.setText(DateUtil.getTimeStr(AbsChatMessage.formatter1, mSendTime));
            mViewContextText.setRichText(objectList.get(position).getRich());
        }
    }

}
