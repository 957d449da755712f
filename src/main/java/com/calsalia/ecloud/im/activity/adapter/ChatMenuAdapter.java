/*
 * Builds the chat input menu from a list of titles and picks each button's icon by matching its
 * title against the string array arrays_menu_chat. When the title at index 6 of that array is
 * bound, a check is posted onto its button and shows a guide overlay. The guide stays hidden once
 * the menu flag in the longxinapp preferences is true, which dismissing the guide sets.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Guide;
import com.calsalia.ecloud.component.guide.GuideBuilder;
import com.calsalia.ecloud.component.guide.impl.ChatComponent;
import com.calsalia.ecloud.component.guide.impl.ChatComponent2;

import java.util.ArrayList;

public class ChatMenuAdapter extends BaseAdapter {

    /**
     * Reference titles: position in this array, not in chat_menus, decides the icon, and getView
     * reads indexes up to 7, so the resource needs at least eight entries.
     */
    private String[] buttom_menus_array;
    private Context mcontext;
    private ArrayList<String> chat_menus;
    private LayoutInflater inflater;
    /**
     * Assigned only inside the runnable posted in getView and used again when the guide is
     * dismissed.
     */
    private SharedPreferences sp;

    public ChatMenuAdapter(Context context, ArrayList<String> chat_menus) {
        mcontext = context;
        inflater = LayoutInflater.from(mcontext);
        this.chat_menus = chat_menus;
        Resources resource = mcontext.getResources();
        buttom_menus_array = resource.getStringArray(R.array.arrays_menu_chat);
    }

    @Override
    public int getCount() {
        return chat_menus.size();
    }

    @Override
    public Object getItem(int position) {
        return chat_menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call without reusing convertView, so each bind of the index-6
     * entry posts a fresh guide check.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String title = chat_menus.get(position);
        View view;
        view = inflater.inflate(R.layout.im_chat_menu_item, null);
        final FrameLayout menuView = (FrameLayout) view.findViewById(R.id.menu_iv);
        TextView titleView = (TextView) view.findViewById(R.id.title_tv);
        titleView.setText(title);
        // Titles are compared by string equality, so a title matching no entry keeps the layout's
        // default background.
        if (title.equals(buttom_menus_array[0])) {
            //图片
            menuView.setBackgroundResource(R.drawable.chat_picture_icon_selector);
        } else if (title.equals(buttom_menus_array[1])) {
            //拍照
            menuView.setBackgroundResource(R.drawable.chat_camera_icon_selector);
        } else if (title.equals(buttom_menus_array[2])) {
            //视频
            menuView.setBackgroundResource(R.drawable.chat_video_icon_selector);
        } else if (title.equals(buttom_menus_array[3])) {
            //日程
            menuView.setBackgroundResource(R.drawable.schedule_icon_selector);
        } else if (title.equals(buttom_menus_array[4])) {
            //回执
            menuView.setBackgroundResource(R.drawable.chat_receipt_icon_selector);
        } else if (title.equals(buttom_menus_array[5])) {
//            语音
            menuView.setBackgroundResource(R.drawable.chat_voice_input_icon_selector);
        } else if (title.equals(buttom_menus_array[6])) {
//          奖励
            menuView.setBackgroundResource(R.drawable.chat_long_coin_icon_selector);
        } else if (title.equals(buttom_menus_array[7])) {
            menuView.setBackgroundResource(R.drawable.yhby_icon);
        }

        if (title.equals(buttom_menus_array[6])) {
            // Posting runs the check once the view is attached, so the guide can find its target
            // on screen. The preference is read on each run, so a guide dismissed earlier is not
            // shown again.
            menuView.post(new Runnable() {
                @Override
                public void run() {
                    sp = mcontext.getSharedPreferences("longxinapp", Context.MODE_PRIVATE);
                    boolean state = sp.getBoolean("menu", false);
                    if (!state) {
                        showGuideView(menuView);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Highlights the given view under a dimmed overlay with two guide components; mcontext must be
     * an Activity, or the cast throws ClassCastException.
     */
    public void showGuideView(View Vparent) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(Vparent)
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setHighTargetCorner(0)
                .setHighTargetPadding(0)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // Uses the sp assigned in the posted runnable that led here; commit writes
                // synchronously, so the flag is stored before the next check reads it.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("menu", true);
                editor.commit();
            }
        });
        builder.addComponent(new ChatComponent());
        builder.addComponent(new ChatComponent2());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show((Activity) mcontext);
    }

}
