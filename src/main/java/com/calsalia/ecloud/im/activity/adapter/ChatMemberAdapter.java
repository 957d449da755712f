/*
 * Lists department-tree elements with checkboxes for choosing group chat members. Departments
 * (element type 0) are indented by level and show a fold icon, while people show a presence icon
 * and have no checkbox when their id is already in memberids. One shared click listener asks the
 * host through isMaxUser before accepting a new check and reports each real change through
 * ElementClickListener.onClick.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 选择发起群聊自定义适配器
 */
public class ChatMemberAdapter extends ArrayAdapter<DeptElement> {
    private LayoutInflater mInflater;
    /**
     * Ids of people who are already members. It is checked on every bind of a person row to hide
     * that row's checkbox.
     */
    private HashSet<Integer> memberids;

    /**
     * Shared by every row, with the element taken from the checkbox tag. When isMaxUser returns
     * true for a new check, the box is unchecked again and nothing is reported. The host is
     * notified only when the box state differs from the element's stored state.
     */
    private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox chk = ((CheckBox) v);
            DeptElement element = (DeptElement) chk.getTag();
            if (chk.isChecked()) {
                boolean isMax = listener.isMaxUser(element);
                if (isMax) {
                    // 返回true表示达到最大值
                    chk.setChecked(false);
                    return;
                }
            }

            if (chk.isChecked() != element.isChecked()) {
                element.setChecked(chk.isChecked());
                listener.onClick(element, chk.isChecked());
            }
        }
    };

    public ChatMemberAdapter(Context context,
                             ArrayList<DeptElement> elements, ElementClickListener listener,
                             HashSet<Integer> memberids) {
        super(context, 0, elements);
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.memberids = memberids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptElement element = getItem(position);

        ChatMemberHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chat_addmember_item,
                    null);
            holder = new ChatMemberHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatMemberHolder) convertView.getTag();
        }

        // setChecked does not fire the click listener, so binding a row never reports a change.
        // Visibility is reset because a recycled person row may have hidden the checkbox.
        holder.chk.setChecked(element.isChecked());
        holder.chk.setTag(element);
        holder.chk.setOnClickListener(checkBoxOnClick);
        holder.title.setText(element.getTitle());
        holder.chk.setVisibility(View.VISIBLE);

        if (element.getElementType() == 0) {// 部门
            if (element.isFold()) {
                holder.icon.setImageResource(R.drawable.expand);
            } else {
                holder.icon.setImageResource(R.drawable.normal);
            }
            // Indents 30 px per level, so level 2 gives 60 px. Level 0 departments get a different
            // background from deeper ones.
            holder.deptDiv.setPadding(element.getElementLevel() * 30,
                    holder.deptDiv.getPaddingTop(),
                    holder.deptDiv.getPaddingRight(),
                    holder.deptDiv.getPaddingBottom());
            holder.title.setPadding(0, holder.title.getPaddingTop(),
                    holder.title.getPaddingRight(),
                    holder.title.getPaddingBottom());

            if (element.getElementLevel() == 0) {
                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
            } else {
                convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
            }
        } else {

            if (memberids.contains(element.getId())) {
                holder.chk.setVisibility(View.GONE);
            }

            // Starts from ImageUtil's status icon. When getUserOnLineType returns 2, it is
            // replaced by the leave icon, lady_leave for sex 0 and man_leave otherwise.
            int resid = ImageUtil.getUserStatusRes(element.getId(),
                    element.getSex());
            if (ECloudApp.i().getUserOnLineType(element.getId()) == 2) {
                if (element.getSex() == 0) {
                    resid = R.drawable.lady_leave;
                } else {
                    resid = R.drawable.man_leave;
                }
            }
            holder.icon.setImageResource(resid);

            holder.deptDiv.setPadding(element.getElementLevel() * 30,
                    holder.deptDiv.getPaddingTop(),
                    holder.deptDiv.getPaddingRight(),
                    holder.deptDiv.getPaddingBottom());
            holder.title.setPadding(10, holder.title.getPaddingTop(),
                    holder.title.getPaddingRight(),
                    holder.title.getPaddingBottom());
            convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
        }
        return convertView;
    }

    /**
     * Assigned in the constructor and read by checkBoxOnClick only when a click happens, so it is
     * set before any use.
     */
    private ElementClickListener listener;

    public interface ElementClickListener {
        void onClick(DeptElement element, boolean checked);

        boolean isMaxUser(DeptElement element);
    }
}
