/*
 * A grid of face images whose cells are the drawable ids in ConstantModel.common_face_array. A
 * click on a cell builds the face's text token from face_name_mapping and passes it, with the
 * drawable shown, to the SelectAvatarInterface given at construction. The click listener is set
 * again on every getView call, so a recycled cell reports the face it shows now.
 */
package com.calsalia.ecloud.live.watch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ConstantModel;

/**
 * 直播聊天的表情面板：点击一个表情，把它的文字"[/名称]"和图片交给SelectAvatarInterface
 */
public class GridViewAvatarAdapter extends BaseAdapter {

    public interface SelectAvatarInterface {
        void selectAvatar(String sAvatar, Drawable drawable);
    }

    private final LayoutInflater inflater;
    private final SelectAvatarInterface selectAvatarInterface;

    public GridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface) {
        this.inflater = LayoutInflater.from(context);
        this.selectAvatarInterface = selectAvatarInterface;
    }

    @Override
    public int getCount() {
        return ConstantModel.common_face_array.length;
    }

    @Override
    public Object getItem(int position) {
        return ConstantModel.common_face_array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout params are ignored and
            // the grid uses its defaults.
            convertView = inflater.inflate(R.layout.im_chat_face_item, null);
        }
        // Captured per call for the click listener below, so a recycled cell's old face id is
        // replaced.
        final int faceId = ConstantModel.common_face_array[position];
        final ImageView iv = (ImageView) convertView.findViewById(R.id.face_iv);
        iv.setImageResource(faceId);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A face mapped to the name smile gives the text "[/smile]".
                String avatar = String.format("[/%s]", ConstantModel.face_name_mapping.get(faceId));
                selectAvatarInterface.selectAvatar(avatar, iv.getDrawable());
            }
        });
        return convertView;
    }
}
