/*
 * RecyclerView adapter over a list of AppModel rows. Each row shows the app name, a Glide-loaded
 * logo and an add button whose visibility follows addMode at bind time. Each bind wires two click
 * listeners that report the row's position to whichever listener is registered when the click
 * happens; nothing here changes the list itself.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.AppModel;

import java.util.ArrayList;

/**
 * Grid of the apps that are not on the work platform. In add mode each row shows an add button,
 * which reports the row to OnItemClickListener2; a tap on the row itself goes to
 * OnItemClickListener.
 */
public class ADDRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so the adapter shows nothing until setApps is called.
     */
    private ArrayList<AppModel> apps = new ArrayList<AppModel>();
    private Context mContext;
    private boolean addMode = false;
    private OnItemClickListener onItemClickListener;
    private OnItemClickListener2 onItemClickListener2;

    public ADDRecycleAdapter(Context context) {
        mContext = context;
    }

    /**
     * Rows show the new mode at their next bind.
     */
    public void setADDMode(boolean add) {
        addMode = add;
    }

    /**
     * Keeps the caller's list, so the positions reported to the listeners index into it.
     */
    public void setApps(ArrayList<AppModel> apps) {
        this.apps = apps;
        // Redraws every row; setApps(null) is allowed and leaves zero items.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.add_adapter_item, parent, false);
        return new AddViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AppModel model = apps.get(position);
        AddViewHolder holder = (AddViewHolder) viewHolder;
        // Listeners are rebuilt on each bind and capture the position of that bind. The listener
        // fields are read at click time, so a listener set after binding still gets clicks, and a
        // null one makes the click do nothing.
        holder.item_rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        holder.addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener2 != null) {
                    onItemClickListener2.onItemClick(position);
                }
            }
        });
        holder.item_tv_app_name.setText(model.getAppName());
        holder.addImageView.setVisibility(addMode ? View.VISIBLE : View.GONE);
        // Glide shows file_icon until the logo arrives and ties the request to this ImageView, so
        // a recycled row does not keep an earlier row's load.
        Glide.with(mContext).load(model.getAppLogoUrl()).placeholder(R.drawable.file_icon).into(holder.item_iv_app_icon);
    }

    @Override
    public int getItemCount() {
        // Guards against the null list that setApps may pass in.
        return apps == null ? 0 : apps.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener2(OnItemClickListener2 onItemClickListener2) {
        this.onItemClickListener2 = onItemClickListener2;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Same shape as OnItemClickListener, kept separate so that row taps and add-button taps can go
     * to different receivers.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_rl_root;
        ImageView item_iv_app_icon;
        TextView item_tv_app_name;
        ImageView addImageView;

        AddViewHolder(View view) {
            super(view);
            item_rl_root = (RelativeLayout) view.findViewById(R.id.item_rl_root);
            item_iv_app_icon = (ImageView) view.findViewById(R.id.item_iv_app_icon);
            item_tv_app_name = (TextView) view.findViewById(R.id.item_tv_app_name);
            addImageView = (ImageView) view.findViewById(R.id.addImageView);
        }
    }
}
