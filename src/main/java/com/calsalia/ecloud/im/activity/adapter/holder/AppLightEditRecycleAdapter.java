package com.calsalia.ecloud.im.activity.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.reddot.MagicRedDotView;
import com.calsalia.ecloud.model.AppModel;

import java.util.ArrayList;

/**
 * App grid with badges. A tip of "1" shows the new dot and a tip of "0" shows no badge. Any other
 * tip, null included, may show an unread count, depending on the app URL or id.
 */
public class AppLightEditRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public AppLightEditRecycleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    private ArrayList<AppModel> myApps = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_light_layout, parent, false);
        AppLightViewHolder viewHolder = new AppLightViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppModel model = myApps.get(position);
        final AppLightViewHolder appLightViewHolder = (AppLightViewHolder) holder;
        /** 引用 **/
        final ImageView img = appLightViewHolder.item_iv_app_icon;
        /** 文字 **/
        final TextView appname = appLightViewHolder.item_tv_app_name;
        final MagicRedDotView item_mrd_unread__small = appLightViewHolder.item_mrd_unread__small;
        final MagicRedDotView item_mrd_unread__new = appLightViewHolder.item_mrd_unread__new;
        final MagicRedDotView isHaveNewWorkO_img = appLightViewHolder.item_mrd_have_work;


        // The position bound here is passed to the listener, which may be unset.
        appLightViewHolder.item_rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        appname.setText(model.getAppName());
        final String tip = model.getAppTip();
        final String appUrl = model.getAppUrl();
        // Both dots are hidden first so a recycled holder does not keep the previous app's badges.
        item_mrd_unread__new.setVisibility(View.GONE);
        item_mrd_unread__small.setVisibility(View.GONE);
        if (tip != null && tip.equals("1")) {
            item_mrd_unread__new.setVisibility(View.VISIBLE);
        } else if (tip == null || !tip.equals("0")) {
            // Digit count of the unread number, e.g. 5 gives 1, 42 gives 2 and 120 gives 3. Counts
            // of three or more digits are shown as 99.
            int retNum = retNum(model.getUnReadCount());
            // The count badge is used for URLs containing SHOW_COUNT_NUM or 263.net, and also for
            // app id "110". Both checks need a non-null URL.
            if (appUrl != null && (appUrl.contains("SHOW_COUNT_NUM") || appUrl.contains("263.net"))) {
                if (retNum <= 2) {
                    if (model.getUnReadCount() > 0) {
                        item_mrd_unread__small.setVisibility(View.VISIBLE);
                        item_mrd_unread__small.setUnreadCount(model.getUnReadCount());
                    }
                } else {
                    if (model.getUnReadCount() > 0) {
                        item_mrd_unread__small.setVisibility(View.VISIBLE);
                        item_mrd_unread__small.setUnreadCount(99);
                    }
                }
            }
            if (appUrl != null && Const.CSMS_ID.equals(model.getAppid())) {
                if (retNum <= 2) {
                    if (model.getUnReadCount() > 0) {
                        item_mrd_unread__small.setVisibility(View.VISIBLE);
                        item_mrd_unread__small.setUnreadCount(model.getUnReadCount());
                    }
                } else {
                    if (model.getUnReadCount() > 0) {
                        item_mrd_unread__small.setVisibility(View.VISIBLE);
                        item_mrd_unread__small.setUnreadCount(99);
                    }
                }
            }
            /** 新工作处理 **/
            if (appUrl != null && model.getAppid().contains("604")) {
                SharedPreferences shareM = mContext.getSharedPreferences("workSpace", Activity.MODE_PRIVATE);
                boolean isHaveWorkO = shareM.getBoolean("isHaveWorkO", false);
                if (retNum == 1 && isHaveWorkO) {
                    isHaveNewWorkO_img.setVisibility(View.VISIBLE);
                } else {
                    isHaveNewWorkO_img.setVisibility(View.GONE);
                }
                if (retNum <= 2) {
                    if (model.getUnReadCount() > 0) {
                        isHaveNewWorkO_img.setVisibility(View.GONE);
                        item_mrd_unread__small.setVisibility(View.VISIBLE);
                        item_mrd_unread__small.setUnreadCount(model.getUnReadCount());
                    }
                } else {
                    if (model.getUnReadCount() > 0) {
                        isHaveNewWorkO_img.setVisibility(View.GONE);
                        item_mrd_unread__small.setVisibility(View.VISIBLE);
                        item_mrd_unread__small.setUnreadCount(99);
                    }
                }
            }
        }
        // file_icon is shown while the logo loads.
        Glide.with(mContext).load(model.getAppLogoUrl()).placeholder(R.drawable.file_icon).into(img);
    }

    @Override
    public int getItemCount() {
        return myApps.size();
    }


    /**
     * Length of the decimal text, with the minus sign counted: 7 gives 1, 99 gives 2, 100 gives 3
     * and -1 gives 2.
     */
    public int retNum(int num) {
        return String.valueOf(num).length();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to it need another
     * notify.
     */
    public void setApps(ArrayList<AppModel> apps) {
        try {
            this.myApps = apps;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class AppLightViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item_rl_root;
        /**
         * 引用
         **/
        ImageView item_iv_app_icon;
        /** 新工作 **/
        MagicRedDotView item_mrd_have_work;
        /**
         * 文字
         **/
        TextView item_tv_app_name;
        /**
         * unread_count
         **/
        MagicRedDotView item_mrd_unread__small;
        /**
         * new
         **/
        MagicRedDotView item_mrd_unread__new;

        public AppLightViewHolder(View view) {
            super(view);
            item_iv_app_icon = (ImageView) view.findViewById(R.id.item_iv_app_icon);
            item_mrd_have_work = (MagicRedDotView) view.findViewById(R.id.item_mrd_have_work);
            item_tv_app_name = (TextView) view.findViewById(R.id.item_tv_app_name);
            item_mrd_unread__small = (MagicRedDotView) view.findViewById(R.id.item_mrd_unread__small);
            item_mrd_unread__new = (MagicRedDotView) view.findViewById(R.id.item_mrd_unread__new);
            item_rl_root = (RelativeLayout) view.findViewById(R.id.item_rl_root);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
