package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.calsalia.ecloud.store.LightAppDao;

import java.util.ArrayList;
import java.util.List;

public class DeleteRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AppModel> myApps; // 数据源
    private Context mContext; // 上下文
    /**
     * This flag is static, so it is shared by every instance. Changing it does not rebind rows;
     * they show the new mode only at their next bind.
     */
    public static boolean delete_mode = false;

    public DeleteRecycleAdapter(Context context, ArrayList<AppModel> listinfo) {
        this.myApps = listinfo;
        mContext = context;
    }

    public static void setDeleteMode(boolean del) {
        delete_mode = del;
    }

    public boolean getDeleteMode() {
        return delete_mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater.from从哪里来，inflate要加载的布局id,ViewGroup的父亲，是否需要加载父亲
        View view = LayoutInflater.from(mContext).inflate(R.layout.delete_adapter_item, parent, false);
        return new AppLightViewHolder(view);
    }

    // 数字的位数
    public int retNum(int i)
    {
        return String.valueOf(i).length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final AppModel model = myApps.get(position);
        AppLightViewHolder holder = (AppLightViewHolder) viewHolder;
        ImageView image = holder.item_iv_app_icon;
        TextView appname = holder.item_tv_app_name;
        MagicRedDotView unReadSmallView = holder.item_mrd_unread__small;
        MagicRedDotView unReadNewView = holder.item_mrd_unread__new;
        MagicRedDotView isHaveNewWorkO_img = holder.item_mrd_have_work;
        ImageView deleteImageView = holder.deleteImageView;
        //设置每一个item的点击事件，并且把点击事件设置给父亲
        holder.item_rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener2 != null) {
                    onItemClickListener2.onItemClick(position);
                }
            }
        });

        String appName = model.getAppName();
        if (!TextUtils.isEmpty(appName)) {
            appname.setText(appName);
        }
        String tip = model.getAppTip();
        String appUrl = model.getAppUrl();
        // Both unread dots start hidden because holders are reused.
        unReadNewView.setVisibility(View.GONE);
        unReadSmallView.setVisibility(View.GONE);

        if(delete_mode){
            deleteImageView.setVisibility(View.VISIBLE);
        }else {
            deleteImageView.setVisibility(View.GONE);
        }

        //显示新的图标
        if (tip != null && tip.equals("1")) {
            unReadNewView.setVisibility(View.VISIBLE);
        }
        //动态应用没有未读数目
        else if (tip != null && tip.equals("0"))

        {

        } else {
            int mUnReadCount = LightAppDao.getInstance().getMomentUnread("" + model.getAppid());
            int retNum=retNum(mUnReadCount);
            // Counts of three or more digits are shown as 99. For example, 150 shows 99 and 42
            // shows 42.
            if (appUrl != null && (appUrl.contains("SHOW_COUNT_NUM") || appUrl.contains("263.net"))) {

                if(retNum<=2)

                {
                    //设置未读数目
                    if (mUnReadCount > 0)

                    {
                        unReadSmallView.setVisibility(View.VISIBLE);
                        unReadSmallView.setUnreadCount(mUnReadCount);
                    }

                }else

                {
                    if (mUnReadCount > 0) {
                        unReadSmallView.setVisibility(View.VISIBLE);
                        unReadSmallView.setUnreadCount(99);
                    }
                }
            }

            if (appUrl != null && Const.CSMS_ID.equals(model.getAppid())) {

                if(retNum<=2)

                {
                    //设置未读数目
                    if (mUnReadCount > 0)

                    {
                        unReadSmallView.setVisibility(View.VISIBLE);
                        unReadSmallView.setUnreadCount(mUnReadCount);
                    }

                }else

                {
                    if (mUnReadCount > 0) {
                        unReadSmallView.setVisibility(View.VISIBLE);
                        unReadSmallView.setUnreadCount(99);
                    }
                }
            }

            // Apps whose id contains "604" may show the work dot. It appears only when the count
            // has one digit and the "isHaveWorkO" preference is true, and any positive count
            // replaces it with the number.
            if (appUrl != null && model.getAppid().contains("604")) {
                SharedPreferences sp = mContext.getSharedPreferences("workSpace", Context.MODE_PRIVATE);
                boolean b = sp.getBoolean("isHaveWorkO", false);
                if (retNum == 1 && b) {

                    isHaveNewWorkO_img.setVisibility(View.VISIBLE);
                } else {

                    isHaveNewWorkO_img.setVisibility(View.GONE);
                }

                if(retNum<=2){
                    //设置未读数目
                    if (mUnReadCount > 0)

                    {
                        isHaveNewWorkO_img.setVisibility(View.GONE);
                        unReadSmallView.setVisibility(View.VISIBLE);
                        unReadSmallView.setUnreadCount(mUnReadCount);

                    }

                }else

                {
                    if (mUnReadCount > 0) {
                        isHaveNewWorkO_img.setVisibility(View.GONE);
                        unReadSmallView.setVisibility(View.VISIBLE);
                        unReadSmallView.setUnreadCount(99);

                    }

                }
            }
        }

        Glide.with(mContext).load(model.getAppLogoUrl()).placeholder(R.drawable.file_icon).into(image);

    }

    @Override
    public int getItemCount() {
        return myApps.size();
    }

    /**
     * 设置数据源
     *
     * @param apps
     */
    public void setApps(ArrayList<AppModel> apps) {
        // An exception here is printed, and notifyDataSetChanged is then skipped.
        try {
            this.myApps = apps;
            filterApp();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 过滤应用模块，最多显示11个
     */
    private void filterApp() {
        if (myApps.size() > 0) {
            ArrayList<AppModel> appModels = new ArrayList<>();
            // subList is taken from a copy, because clearing myApps would invalidate a subList
            // view of it.
            appModels.addAll(myApps);
            if (appModels.size() >= 11) {
                List<AppModel> models = appModels.subList(0, 11);
                myApps.clear();
                myApps.addAll(models);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    //点击事件接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener2 onItemClickListener2;

    /**
     * 设置点击事件监听
     * @param onItemClickListener2
     */
    public void setOnItemClickListener2(OnItemClickListener2 onItemClickListener2){
        this.onItemClickListener2 = onItemClickListener2;
    }

    //点击事件接口

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    //定义自己的ViewHolder

    class AppLightViewHolder extends RecyclerView.ViewHolder {
        ImageView item_iv_app_icon;
        TextView item_tv_app_name;
        MagicRedDotView item_mrd_unread__small;
        MagicRedDotView item_mrd_unread__new;
        MagicRedDotView item_mrd_have_work;
        RelativeLayout item_rl_root;
        ImageView deleteImageView; //删除按钮

        public AppLightViewHolder(View view) {
            super(view);
            item_iv_app_icon = (ImageView) view.findViewById(R.id.item_iv_app_icon);
            item_mrd_have_work = (MagicRedDotView) view.findViewById(R.id.item_mrd_have_work);
            item_tv_app_name = (TextView) view.findViewById(R.id.item_tv_app_name);
            item_mrd_unread__small = (MagicRedDotView) view.findViewById(R.id.item_mrd_unread__small);
            item_mrd_unread__new = (MagicRedDotView) view.findViewById(R.id.item_mrd_unread__new);
            item_rl_root = (RelativeLayout) view.findViewById(R.id.item_rl_root);
            deleteImageView = (ImageView) view.findViewById(R.id.deleteImageView);
        }

    }
}
