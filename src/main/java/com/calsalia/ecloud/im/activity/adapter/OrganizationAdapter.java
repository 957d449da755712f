/*
 * Binds a flat list of DeptElement entries to the rows of an organization tree: department rows,
 * user or group-chat rows, and label rows. getView asks getItemViewType for each position, then
 * either inflates the matching layout and stores a new holder in the view's tag, or reuses the
 * holder already in the tag. User rows draw the avatar from a stored album or from a group icon
 * built from chat members. When the local album is missing or older than the server's, they ask
 * ECloudApp to fetch user info. A presence badge comes from the app's online and login types, and
 * tapping the avatar opens ContactViewActivity for that user id.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.adapter.holder.GroupHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.LabelHolder;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.BitmapUtil;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAdapter extends ArrayAdapter<DeptElement>{
	
	private LayoutInflater mInflater;
	private ECloudApp app;
	public OrganizationAdapter(Context context, List<DeptElement> item){
		super(context, 0, item);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// App singleton, queried on every user-row bind for presence and used to request user
		// info.
		app = ECloudApp.i();
	}
	@Override
	public int getItemViewType(int position) {
		DeptElement deptItem = getItem(position);
		// elements with a string id (groups) are shown as user rows
		int typed = 2;
		// Example: empty string id with element type 0 gives 1 (department), 1 gives 2 (user), -1
		// gives -1 (label), and any other value such as 5 gives 0.
		if(TextUtils.isEmpty(deptItem.getStringid())){
			if(deptItem.getElementType() == 0){
				typed = 1;
			}else if(deptItem.getElementType() == 1) {
				typed = 2;
			}else if(deptItem.getElementType() == -1){
				typed = -1;
			}else{
				typed = 0;
			}
		}
		
		return typed;
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GroupHolder groupHolder = null;
		GroupUserHolder groupUserHolder = null;
		LabelHolder labelHolder = null;
		// Type 0 skips all inflating and binding, so the view passed in is returned as it is.
		int typed = getItemViewType(position);
		if(typed != 0){
			if(view == null){
				if(typed == 1){
					view = mInflater.inflate(R.layout.im_dept_dnode, null);
					groupHolder = new GroupHolder(view);
					view.setTag(groupHolder);
				}else if(typed == 2){
					view = mInflater.inflate(R.layout.im_dept_unode, null);
					groupUserHolder = new GroupUserHolder(view);
					view.setTag(groupUserHolder);
				}else if(typed == -1){
					view = mInflater.inflate(R.layout.im_dept_labelnode, null);
					labelHolder = new LabelHolder(view);
					view.setTag(labelHolder);
				}else{
					return view;
				}
			}else{
				// Relies on the list recycling a view only for the same view type, so the cast
				// matches the holder stored when the view was inflated.
				if(typed == 1){
					groupHolder = (GroupHolder) view.getTag();
				}else if(typed == 2){
					groupUserHolder = (GroupUserHolder) view.getTag();
				}else if(typed == -1){
					labelHolder = (LabelHolder) view.getTag();
				}else{
					return view;
				}
			}
			DeptElement item = getItem(position);
			if(typed == 1){
				if(item.isFold())
					groupHolder.getIvDeptIcon().setImageResource(R.drawable.org_node_ico);
				else{
					groupHolder.getIvDeptIcon().setImageResource(R.drawable.org_node_ico);
					view.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
				}
				groupHolder.getTvDeptName().setText(item.getTitle());
				// The level background is set after the fold branch and overrides it; levels other
				// than 0 and 1 keep whatever background the view already had.
				if(item.getElementLevel() == 0){
					view.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
				}else if(item.getElementLevel() == 1){
					view.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}
			}else if(typed == 2){
				// The employee is only read for the department text, when the element asks for it.
				Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(item.getId());
				
     			 String nameandcode = item.getTitle();
				groupUserHolder.getUserName().setText(nameandcode);
				groupUserHolder.getUserSign().setVisibility(View.GONE);
				if(item.getShowUserDept()){
					groupUserHolder.getUserDept().setVisibility(View.VISIBLE);
					groupUserHolder.getUserDept().setText(employee.getDeptname());
				}else{
					groupUserHolder.getUserDept().setVisibility(View.GONE);
				}
				
				int logintype = app.getUserLogintype(item.getId());
				int onlinetype = app.getUserOnLineType(item.getId());
				// The status icon is set first as a default, and is replaced below only if an
				// album or group bitmap is obtained.
				int resid = ImageUtil.getUserStatusRes(item.getId(),item.getSex());
				groupUserHolder.getUserIcon().setImageResource(resid);
				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(item.getId());
				int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(item.getId());
				// An empty string id means a single user; a non-empty one means a group chat keyed
				// by that string.
				if(TextUtils.isEmpty(item.getStringid())){
					// With no recorded album time and no album file, the default icon stays and
					// user info is requested with flag 1.
					if(localalbumtime <= 0 && "".equals(FileHelper.getAlbum(item.getId()))){
						app.getUserInfo(item.getId(), 1);
					}else{
						// Reads the stored album and rounds its corners with radius 10; if nothing
						// can be read the default icon stays.
						Bitmap b =(FileHelper.readUserAlbum(item.getId(), 90, 120, 1));
						if(b != null){
						b = ImageUtil.toRoundCorner(b, 10);
						groupUserHolder.getUserIcon().setImageBitmap(b);
						}
						// Example: server time 1500 and local time 1200 shows the old album now
						// and also requests newer info.
						if(seralbumtime > localalbumtime){
							ECloudApp.i().getUserInfo(item.getId(), 1);
						}
					}
				
				}else{
					ArrayList<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(item.getStringid());
					// An empty member list is filled by the second loader into the same list
					// before the icon is composed.
					if(memberlist != null && memberlist.size() <= 0){
						ChatDAO.getInstance().loadFGroupMember(item.getStringid(), memberlist);
					}
					// The group icon is built from the member list; when it comes back null the
					// status icon set earlier remains.
					Bitmap bt = BitmapUtil.createCGroupIcon(memberlist,app,item.getStringid());
					if(bt != null){
						Log.i("ConversationAdapter", "群组头存在");
						groupUserHolder.getUserIcon().setImageBitmap(bt);
					}else{
						Log.i("ConversationAdapter", "群组头不存在");
					}
				}
				
				Log.d("onlinetype", "======================================="+onlinetype);
				// online types 0 and 3 are offline, 2 is away; login types 1 and 2 are mobile, 3 is PC
				if(onlinetype == 0||onlinetype == 3){
					groupUserHolder.getMobileIcon().setVisibility(View.VISIBLE);
					groupUserHolder.getMobileIcon().setImageResource(R.drawable.state_offline);
				
				}else if(onlinetype == 2){
					groupUserHolder.getMobileIcon().setVisibility(View.VISIBLE);
					groupUserHolder.getMobileIcon().setImageResource(R.drawable.state_leave);
				
				}else if(logintype == 1 || logintype == 2){
					groupUserHolder.getMobileIcon().setVisibility(View.VISIBLE);
					groupUserHolder.getMobileIcon().setImageResource(R.drawable.state_phone);
				
				}else if(logintype == 3){
					groupUserHolder.getMobileIcon().setVisibility(View.VISIBLE);
					groupUserHolder.getMobileIcon().setImageResource(R.drawable.state_pc);
				
				}else{
					groupUserHolder.getMobileIcon().setVisibility(View.GONE);
				}
				
				// Group rows, and ids that CheckUser does not accept as users, never show a badge,
				// whatever the branches above chose.
				if(!TextUtils.isEmpty(item.getStringid()) || !CheckUser.isUser(item.getId())){
					groupUserHolder.getMobileIcon().setVisibility(View.GONE);
				}
				// The user id is kept in the tag because the click listener parses it back from
				// there.
				groupUserHolder.getUserIconBg().setTag(item.getId());
				// A new listener is made on each bind so it carries this element's hide type.
				groupUserHolder.getUserIconBg().setOnClickListener(new viewContactOnClick(item.getHideType()));
			
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( groupUserHolder.getPaddingLayout().getLayoutParams());
				// User rows always get the level-3 background, whatever the recycled view had
				// before.
				view.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
				
			}else if(typed == -1){
				labelHolder.getDeptTip().setText(item.getTitle());
			}
		}
		
		return view;
	}
	
	/**
	 * Opens the contact page for the id stored in the clicked view's tag.
	 */
	private class viewContactOnClick implements View.OnClickListener{

		private int hideType;
		public viewContactOnClick(int hideType){
			this.hideType = hideType;
		}
		@Override
		public void onClick(View v) {
			// The tag always holds the int id set during binding, so its string form parses back
			// to the same number.
			int userid = Integer.valueOf(v.getTag().toString());
			// Only users with short info in the local store open a page; otherwise the click does
			// nothing.
			if(OrganizationDAO.getInstance().getUserShortInfo(userid) != null){
				Intent intent = new Intent(getContext(), ContactViewActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("hideType", hideType);
				getContext().startActivity(intent);
			}
		}
	}
}
