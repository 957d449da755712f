/*
 * Lists the chats a message can be forwarded to, each with its subject and an icon. Group chats
 * get a composite icon built from member lists read through ChatDAO. One-to-one chats get the
 * contact's avatar plus a status badge taken from the presence state held by ECloudApp. The DAO
 * lookups and image decoding all run inside getView for each row bound.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.adapter.holder.ForwardItemHolder;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.BitmapUtil;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends ArrayAdapter<ChatModel> {
	private LayoutInflater mInflater;
	private ECloudApp app;
	
	public ForwardAdapter(Context context, List<ChatModel> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The application object supplies each contact's login type and online state.
		app = (ECloudApp)context.getApplicationContext();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForwardItemHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.im_forward_item, null);
			holder = new ForwardItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ForwardItemHolder)convertView.getTag();
		}
		
		ChatModel chat = getItem(position);
		// Hidden first, so that group rows, and single rows with no matching status, never keep a
		// badge from a recycled row.
		holder.getLeaveIco().setVisibility(View.GONE);
		holder.getItemName().setText(chat.getSubject());
		// 1, 2: 群聊 (2 为固定群); 0: 单聊
		if(chat.getChattype() == 1
				|| chat.getChattype() == 2) {
			Bitmap groupBitmap;
			if(chat.getChattype() == 2) {
				ArrayList<ChatMemberModel> memberlist =new ArrayList<ChatMemberModel>();
				// Fixed-group members come from loadFGroupMember, which fills the list passed in,
				// while ordinary groups use the list loadChatMember returns.
				ChatDAO.getInstance().loadFGroupMember(chat.getChatid(), memberlist);
				groupBitmap = BitmapUtil.createCGroupIcon(memberlist, ECloudApp.i(), chat.getChatid());
			} else {
				List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(chat.getChatid());
				groupBitmap = BitmapUtil.createCGroupIcon(memberlist, ECloudApp.i(), chat.getChatid());
			}
			
			if(groupBitmap != null) {
				holder.getItemIcon().setImageBitmap(groupBitmap);
			} else {
				// A null composite icon falls back to the default group image.
				holder.getItemIcon().setImageResource(R.drawable.group_default);
			}
		} else if(chat.getChattype() == 0) {
			// For single chats the chat id is the user id; a non-numeric id throws
			// NumberFormatException.
			int userid = Integer.parseInt(chat.getChatid());
			int localalbumtime =OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
			int logintype = app.getUserLogintype(userid);
			int onlinetype = app.getUserOnLineType(userid);
			Bitmap album = null;
			// The avatar file is read only when OrganizationDAO reports an album update time above
			// zero; otherwise the status-based default icon is used.
			if(localalbumtime > 0){
				album = FileHelper.readUserAlbum(userid, 90, 120,1);
				if(album != null){
					// 离线 (0) 或已退出 (3) 时头像置灰
					if(onlinetype == 0 ||
							onlinetype == 3){
						album = ImageUtil.getGray(album);
					}
					// Rounding runs after greying, so an offline avatar is both grey and rounded;
					// 10.0f is the corner value passed.
					album = ImageUtil.toRoundCorner(album, 10.0f);
					holder.getItemIcon().setImageBitmap(album);
				}
			}
			if(album == null){
				// Reached when there is no album time or the avatar file could not be read.
				int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
				holder.getItemIcon().setImageResource(resid);
			}
			// Badge precedence: offline or exited (0 or 3) first, then leave (2), then a login
			// type of 1 or 2. Any other combination leaves the badge hidden.
			if(onlinetype == 0 ||
					onlinetype == 3){
				holder.getLeaveIco().setVisibility(View.VISIBLE);
				holder.getLeaveIco().setImageResource(R.drawable.state_offline);
			} else if(onlinetype == 2){
				holder.getLeaveIco().setVisibility(View.VISIBLE);
				holder.getLeaveIco().setImageResource(R.drawable.state_leave);
			} else if(logintype == 1 ||
					logintype == 2){
				holder.getLeaveIco().setImageResource(R.drawable.state_phone);
				holder.getLeaveIco().setVisibility(View.VISIBLE);
			}			
		}
		
		return convertView;
	}
}
