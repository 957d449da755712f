/*
 * A RecyclerView adapter that lists contact search results as fixed-height rows with an avatar, a
 * name, a tip line and a status icon, and opens ChatActivity when a row is tapped. Callers fill it
 * with addAll and empty it with clearAll, and each call notifies the adapter. onBindViewHolder
 * branches on contact type. Types 0 and 1 take the user path, which picks the avatar from a local
 * album file or a status resource and sets an online-state icon. Type 2 takes the group path,
 * which composes an icon from the stored chat members.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ChatActivity;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ContactSearchModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.DensityUtil;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Set at construction and never reassigned, so it is never null; getData returns this same
     * list, not a copy.
     */
    private ArrayList<ContactSearchModel> data = new ArrayList<>();

    public SearchMoreRecycleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the root's XML layout params are not applied, which
        // is why explicit params giving full width and a 64dp height are set next.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_contact, null, false);
        /** 设置默认高度*/
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 64));
        view.setLayoutParams(layoutParams);

        SearchMoreViewHolder searchMoreViewHolder = new SearchMoreViewHolder(view);

        return searchMoreViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click listener is set again on every bind, so a recycled holder always opens the
        // contact bound at its current position, not the one it showed first.
        final ContactSearchModel model = data.get(position);
        final SearchMoreViewHolder searchMoreViewHolder = (SearchMoreViewHolder) holder;
        searchMoreViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat type is taken from the model rather than derived from the contact type,
                // so this one intent serves both user and group rows.
                Intent chatIntent = new Intent(context, ChatActivity.class);
                chatIntent.putExtra("subject", model.getContactName());
                chatIntent.putExtra("chatid", model.getContactId());
                chatIntent.putExtra("chattype", model.getChatType());
                context.startActivity(chatIntent);
            }
        });
        // Types 0 and 1 share the user path and type 2 has the group path; a row of any other type
        // has nothing set here and keeps what its previous binding showed.
        if (model.getContactType() == 0 || model.getContactType() == 1) {
            searchMoreViewHolder.leaveIcon.setVisibility(View.VISIBLE);
            searchMoreViewHolder.contactName.setText(Html.fromHtml(model.getContactName()));
            searchMoreViewHolder.contactTip.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns a null description into the text "null"
            // instead of failing.
            searchMoreViewHolder.contactTip.setText("" + model.getDescription());

            // The contact id is parsed as an int user id for the DAO and app lookups, and again as
            // a Long for CheckUser further down.
            int userid = Integer.parseInt(model.getContactId());
            int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
            int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(userid);
            /**
             * 先读取本地头像(本地头像不存在，则加载默认的头像)，
             * 本地头像最新时间小于服务器最新时间时获取新的头像保存在本地,，
             * 重新显示头像
             */
            int logintype = ECloudApp.i().getUserLogintype(userid);
            int onlinetype = ECloudApp.i().getUserOnLineType(userid);
            Bitmap album = null;
            // When the local album time is not positive and FileHelper.getAlbum gives an empty
            // string, user info is requested with flag 0 and album stays null, so the fallback
            // below shows the default icon.
            if (localalbumtime <= 0 && "".equals(FileHelper.getAlbum(userid))) {
                ECloudApp.i().getUserInfo(userid, 0);
            } else {
                album = FileHelper.readUserAlbum(userid, 90, 120, 1);

                if (album != null) {
                    searchMoreViewHolder.avatar.setImageBitmap(album);
                }
                // The local image stays on screen while a newer one is requested; for example,
                // local time 100 and server time 120 trigger the request with flag 1, while equal
                // times do not.
                if (seralbumtime > localalbumtime) {
                    ECloudApp.i().getUserInfo(userid, 1);
                }
            }
            // album is still null either after a fetch request or when the local file could not be
            // read; in both cases a status icon chosen by user id and sex is used.
            if (album == null) {
                int resid = ImageUtil.getUserStatusRes(userid, model.getSex());
                searchMoreViewHolder.avatar.setImageResource(resid);
            }
            // Online type is checked first (0 or 3 is offline, 2 is leave), and only for other
            // values does the login type choose phone (1 or 2) or PC (3). Any other login type
            // leaves the icon visible with whatever image it already had.
            if (onlinetype == 0 || onlinetype == 3) {
                // 离线状态
                searchMoreViewHolder.leaveIcon.setVisibility(View.VISIBLE);
                searchMoreViewHolder.leaveIcon.setImageResource(R.drawable.state_offline);
            } else if (onlinetype == 2) {
                searchMoreViewHolder.leaveIcon.setVisibility(View.VISIBLE);
                searchMoreViewHolder.leaveIcon.setImageResource(R.drawable.state_leave);
            } else {
                if (logintype == 1
                        || logintype == 2) {
                    // 手机在线
                    searchMoreViewHolder.leaveIcon.setImageResource(R.drawable.state_phone);
                    searchMoreViewHolder.leaveIcon.setVisibility(View.VISIBLE);
                } else if (logintype == 3) {
                    // pc在线
                    searchMoreViewHolder.leaveIcon.setImageResource(R.drawable.state_pc);
                    searchMoreViewHolder.leaveIcon.setVisibility(View.VISIBLE);
                }
            }
            // This runs after every state branch, so for ids that CheckUser rejects it hides the
            // icon whatever was set above.
            if (!CheckUser.isUser(Long.valueOf(model.getContactId()))) {
                searchMoreViewHolder.leaveIcon.setVisibility(View.GONE);
            }
        }
        if (model.getContactType() == 2) {
            //群组
            searchMoreViewHolder.leaveIcon.setVisibility(View.GONE);
            searchMoreViewHolder.contactName.setText(Html.fromHtml(model.getContactName()));
            // An empty or null description hides the tip line instead of leaving an empty row of
            // text.
            if (!TextUtils.isEmpty(model.getDescription())) {
                searchMoreViewHolder.contactTip.setText(Html.fromHtml(model.getDescription()));
                searchMoreViewHolder.contactTip.setVisibility(View.VISIBLE);
            } else {
                searchMoreViewHolder.contactTip.setVisibility(View.GONE);
            }
            // When no group bitmap can be composed, the default group image is set only if the
            // member list is empty; otherwise the avatar keeps the image from the previous
            // binding.
            List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(model.getContactId());
            Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, ECloudApp.i());
            if (groupBitmap != null) {
                searchMoreViewHolder.avatar.setImageBitmap(groupBitmap);
            } else {
                Log.i("ConversationAdapter", "群组头不存在");
                if (memberlist.size() == 0) {
                    searchMoreViewHolder.avatar.setImageResource(R.drawable.default_group_album);
                }
            }

        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Unlike the lazily filled holders, this one finds all five child views once, when the holder
     * is created.
     */
    class SearchMoreViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        ImageView leaveIcon;
        TextView contactName;
        TextView contactTip;
        RelativeLayout root;

        public SearchMoreViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_civ_contact_avatar);
            contactName = (TextView) itemView.findViewById(R.id.tv_contact_name);
            contactTip = (TextView) itemView.findViewById(R.id.tv_contact_tip);
            root = (RelativeLayout) itemView.findViewById(R.id.item_rl_root);
            leaveIcon = (ImageView) itemView.findViewById(R.id.iv_leave_ico);
        }
    }

    /**
     * New rows start at the old size; for example, 5 existing items plus 3 results notify an
     * insertion of 3 at positions 5 to 7.
     */
    public void addAll(List<ContactSearchModel> result) {
        int size = data.size();
        data.addAll(result);
        notifyItemRangeInserted(size, result.size());
    }

    public void clearAll() {
        if (null != data) {
            data.clear();
            // Every position has been removed, so a full refresh is used instead of a range
            // notification.
            notifyDataSetChanged();
        }
    }

    public ArrayList<ContactSearchModel> getData() {
        return data;
    }
}
