/*
 * Renders an indented list of department and user rows, one DeptElement per row, each with a reply
 * count badge. getView inflates broadcast_reply_list_item only when no view is recycled and
 * attaches a BroadcastReplyListHolder as its tag. On every bind it then resets each view property
 * that depends on the element, so reused rows keep no stale state. Department rows (type 0) show a
 * fold icon and a count from deptReplyCount. User rows (type 1) show a status icon and a count
 * from userReply, and both maps are keyed by element id.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class BroadcastReplyListAdapter extends ArrayAdapter<DeptElement> {
    /**
     * Reply count per department id, read only for type 0 rows; a missing key counts as zero.
     */
    private HashMap<Integer, Integer> deptReplyCount;
    /**
     * Reply count per user id, read only for type 1 rows.
     */
    private HashMap<Integer, Integer> userReply;

    /**
     * Keeps the caller's maps by reference without copying, so entries added later appear the next
     * time rows are redrawn, for example after notifyDataSetChanged.
     */
    public BroadcastReplyListAdapter(Context context, List<DeptElement> elements, HashMap<Integer, Integer> deptReplyCount, HashMap<Integer, Integer> userReply) {
        // The zero layout and field ids are never used because getView inflates its own layout.
        super(context, 0, 0, elements);
        this.deptReplyCount = deptReplyCount;
        this.userReply = userReply;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	BroadcastReplyListHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.broadcast_reply_list_item, null);
            holder = new BroadcastReplyListHolder(convertView);
            convertView.setTag(holder);
        } else {
        	holder = (BroadcastReplyListHolder) convertView.getTag();
        }
        DeptElement dept = getItem(position);

        holder.getTitle().setText(dept.getTitle());
        
        // Reset to the level 1 background on each bind; user rows switch to level 3 below, and a
        // recycled user row would otherwise keep that background.
        convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
        
        if (dept.getElementType() == 0) {
        	
        	holder.getDeptIconDiv().setVisibility(View.VISIBLE);
        	holder.getUserIconDiv().setVisibility(View.GONE);
        	
            if (dept.isFold()) {
                holder.getFoldIcon().setImageResource(R.drawable.expand);
            } else {
            	holder.getFoldIcon().setImageResource(R.drawable.normal);
            }
            
            // Indents by 30 px per level, so level 2 gives a left padding of 60; the other three
            // paddings are kept as they are.
            holder.getDeptDiv().setPadding(30 * dept.getElementLevel(), holder.getDeptDiv().getPaddingTop(), holder.getDeptDiv().getPaddingRight(), holder.getDeptDiv().getPaddingBottom());
            holder.getTitle().setPadding(0, holder.getTitle().getPaddingTop(), holder.getTitle().getPaddingRight(), holder.getTitle().getPaddingBottom());
            // 回执数量
            int count = 0;
            // An id absent from the map leaves count at 0, which hides the badge; with a map of {7
            // → 3}, the row with id 7 shows "3".
            if (this.deptReplyCount.containsKey(dept.getId()))
                count = this.deptReplyCount.get(dept.getId());
            if (count > 0) {
            	holder.getReplyCount().setText(String.valueOf(count));
            	holder.getReplyCount().setVisibility(View.VISIBLE);
            } else {
            	holder.getReplyCount().setVisibility(View.GONE);
            }
        } else if (dept.getElementType() == 1) {
        	holder.getReplyCount().setVisibility(View.GONE);
        	
        	holder.getDeptIconDiv().setVisibility(View.GONE);
        	holder.getUserIconDiv().setVisibility(View.VISIBLE);
        	
            // 用户
            int drawId = ImageUtil.getUserStatusRes(dept.getId(), dept.getSex());
            
            // An online type of 2 replaces the icon from ImageUtil with the leave image chosen by
            // sex, where 0 picks the female one.
            if (ECloudApp.i().getUserOnLineType(dept.getId()) == 2) {
            	if (dept.getSex()==0) {//female
            		drawId = R.drawable.lady_leave;
            	} else {
            		drawId = R.drawable.man_leave;
            	}
            } 
            
            holder.getUserIcon().setImageResource(drawId);
            
            // User rows indent 20 px per level instead of 30.
            holder.getDeptDiv().setPadding(20 * dept.getElementLevel(), holder.getDeptDiv().getPaddingTop(), holder.getDeptDiv().getPaddingRight(), holder.getDeptDiv().getPaddingBottom());
            convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
            
            // Hidden first so a recycled row never shows an old count; it becomes visible only
            // when the user's count is above zero, though the text is set even for zero.
            holder.getUserReply().setVisibility(View.GONE);
            if (this.userReply.containsKey(dept.getId())) {
                int ct = this.userReply.get(dept.getId());
                holder.getUserReply().setText(String.valueOf(ct));
                if (ct > 0) {
                    holder.getUserReply().setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
	}
    
}
