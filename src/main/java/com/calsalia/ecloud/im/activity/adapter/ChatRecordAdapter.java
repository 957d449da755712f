/*
 * Binds each conversation to a list row with an icon chosen by chat type and group type, the
 * subject, a preview of the last content, a presence badge, a notify marker and a formatted time.
 * getView reuses rows through a ConversationHolder tag and, on every bind, reads members, unread
 * counts and the latest content from ChatDAO, PlatFormDao and OrganizationDAO. Voice, image and
 * similar content types get an inline image appended through imageGetter01, which turns numeric
 * sources into drawables. Stored content that holds one of several marker strings is parsed, and
 * its title replaces the preview. formatTime turns the seconds timestamp into a today, yesterday,
 * month-day or full-date label.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatAdvertorialItemModel;
import com.calsalia.ecloud.model.ChatCardInfoModel;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.PlatFormDao;
import com.calsalia.ecloud.utils.BitmapUtil;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecordAdapter extends ArrayAdapter<ChatModel> {

	private LayoutInflater mInflater;
	private PlatFormDao platformDAO;
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ECloudApp app;
	/**
	 * Map from chat id to a status, taken from the app at construction; a status of 1 shows the
	 * notify icon on the row.
	 */
	private HashMap<String, Integer> hideStatus;
	public ChatRecordAdapter(Context context, List<ChatModel> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		platformDAO = PlatFormDao.getInstance();
		app = (ECloudApp) context.getApplicationContext();
		hideStatus = app.getHideStatus();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A holder is made only for a newly inflated row, so the cast below always finds one in
		// the tag.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.im_contact_main_item, null);
			ConversationHolder holder = new ConversationHolder(convertView);
			convertView.setTag(holder);

		}

		ConversationHolder holder = (ConversationHolder) convertView.getTag();
		final ChatModel chat = this.getItem(position);
		if(chat!=null){
			// Both badges start hidden because a recycled row may still show them from another
			// chat; later branches turn them on again.
			holder.getLeaveIco().setVisibility(ImageView.GONE);
			holder.getNotifyicon().setVisibility(ImageView.GONE);
			if (hideStatus.containsKey(chat.getChatid())) {
				int status = hideStatus.get(chat.getChatid());
				if (status == 1) {
					holder.getNotifyicon().setVisibility(ImageView.VISIBLE);
				}
			}
			if (chat.getChattype() == 1){
				if (chat.getGrouptype() == 3) {
					Log.i("ln", "ConstantModel.ChatGroupType.IM");
					// The default group icon is set first, so the row still has an icon when
					// createCGroupIcon returns null.
					holder.getContactLogo().setImageResource(R.drawable.group_default);
					List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(chat.getChatid());
					Bitmap groupBitmap = BitmapUtil.createCGroupIcon(memberlist, ECloudApp.i(),chat.getChatid());
					if(groupBitmap != null){
						Log.i("ln", "群组头存在");
						groupBitmap = ImageUtil.toRoundCorner(groupBitmap, 10);
						holder.getContactLogo().setImageBitmap(groupBitmap);
					}else{
						Log.i("ln", "群组头不存在");
					}
				} else if (chat.getGrouptype() == 1) {// 虚拟平台组
					holder.getContactLogo().setImageResource(R.drawable.face_sgroup_icon);
					// The count comes from the platform store for the logged-in user and is
					// written onto the ChatModel only when positive; the unread view itself is
					// hidden further down.
					int unReadCount = platformDAO.getPlatGroupUnReadCount(app.getLoginInfo().getUserid());
					if(unReadCount>0){
						chat.setUnReadCount(unReadCount);
					}
				
				} else if (chat.getGrouptype() == 0) {
					holder.getContactLogo().setImageResource(R.drawable.service_default_ico);
				}

			} else if (chat.getChattype() == 2) {
				holder.getContactLogo().setImageResource(R.drawable.group_default);
				ArrayList<ChatMemberModel> memberlist = new ArrayList<ChatMemberModel>();
				// loadFGroupMember fills the list passed in rather than returning one.
				ChatDAO.getInstance().loadFGroupMember(chat.getChatid(),
						memberlist);
				Bitmap groupBitmap = BitmapUtil.createCGroupIcon(memberlist,
						ECloudApp.i(),chat.getChatid());
				if (groupBitmap != null) {
					groupBitmap = ImageUtil.toRoundCorner(groupBitmap, 10);
					holder.getContactLogo().setImageBitmap(groupBitmap);
				}

			} else if(chat.getChattype()==100){ //无效群
				holder.getContactLogo().setImageResource(R.drawable.invalid_group_icon);
			} else if (chat.getChattype() == 6){
				if(chat.getGrouptype()==5){
					holder.getContactLogo().setImageResource(R.drawable.csair_hot_icon);

				}
			} else if (chat.getChattype() == 7) {
				// For type 7 the avatar and presence belong to the chat's creator; type 0 below
				// uses the same steps with the chat id as the user id.
				int userid = chat.getCreatorid();
				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
				int logintype = app.getUserLogintype(userid);
				Bitmap album = null;
				// The avatar file is read only when a local avatar time exists, logintype 0 grays
				// it, and a null result falls back to the status icon below.
				if (localalbumtime > 0) {
					album = FileHelper.readUserAlbum(userid, 90, 120, 1);
					if (album != null) {
						if (logintype == 0) {// 离线
							album = ImageUtil.getGray(album);
						}
						album = ImageUtil.toRoundCorner(album, 10);
						holder.getContactLogo().setImageBitmap(album);
					}
				}
				if (album == null) {
					int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
					holder.getContactLogo().setImageResource(resid);
				}
				
				int onlinetype = ECloudApp.i().getUserOnLineType(userid);
				if (onlinetype==2) {
					holder.getLeaveIco().setVisibility(ImageView.VISIBLE);
					holder.getLeaveIco().setImageResource(R.drawable.state_leave);;

				} else if(logintype == 1||logintype == 2) {
					holder.getLeaveIco().setVisibility(ImageView.VISIBLE);
					
				}else {
					// The badge is hidden again here as well as at the top of the bind.
					holder.getLeaveIco().setVisibility(ImageView.GONE);
				}
			} else if (chat.getChattype() == 0) {// 单人
				// Single chats keep the peer's user id as the chat id text; a non-numeric id makes
				// parseInt throw NumberFormatException.
				int userid = Integer.parseInt(chat.getChatid());
				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
				int logintype = app.getUserLogintype(userid);
				Bitmap album = null;
				if (localalbumtime > 0) {
					album = FileHelper.readUserAlbum(userid, 90, 120, 1);
					if (album != null) {
						if (logintype == 0) {// 离线
							album = ImageUtil.getGray(album);
						}
						album = ImageUtil.toRoundCorner(album, 10);
						holder.getContactLogo().setImageBitmap(album);
					}
				}
				if (album == null) {
					int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
					holder.getContactLogo().setImageResource(resid);
				}

				int onlinetype = ECloudApp.i().getUserOnLineType(userid);
				if (onlinetype==2) {
					holder.getLeaveIco().setVisibility(ImageView.VISIBLE);
					holder.getLeaveIco().setImageResource(R.drawable.state_leave);;

				} else if(logintype == 1||logintype == 2) {
					holder.getLeaveIco().setVisibility(ImageView.VISIBLE);

				}else {
					holder.getLeaveIco().setVisibility(ImageView.GONE);
				}
			}

			holder.getContactName().setText(chat.getSubject());
			holder.getContent().setText(chat.getContent());
			
			//显示自己与群组对话的内容
			ChatContentModel contentModel = ChatDAO.getInstance().loadLastToOtherChatContent(chat.getChatid(), app.getLoginInfo().getUserid());
			//若自己没发过内容，显示内容无限制
			if(contentModel==null){
				// contentModel stays null only when both lookups find nothing, and every marker
				// check below tests for null first.
				contentModel=ChatDAO.getInstance().loadLastChatContent(chat.getChatid(), app.getLoginInfo().getUserid());
			}
			//根据ContentType，显示是否有语音或图片
			if(chat.getContenttype()==1){
				// imageGetter01 parses the src value as an int and uses it directly as a drawable
				// resource id; the image is appended after the text already set.
				holder.getContent().append(android.text.Html.fromHtml("<img src='2130837728'/>", imageGetter01, null));
			}else if(chat.getContenttype()==2){
				holder.getContent().append(android.text.Html.fromHtml("<img src='2130837751'/>", imageGetter01, null));
			}else if(chat.getContenttype()==4){
				holder.getContent().append(android.text.Html.fromHtml("<img src='2130837601'/>", imageGetter01, null));
			} else if(chat.getContenttype()==0){
				// Each marker string is checked in turn, and a match parses the content and
				// replaces the preview, so a later match overrides an earlier one.
				if (contentModel!=null&&contentModel.getContent().contains("de4bfdf2-5623-11e7-907b-a6006ad3dba0")) {
					String content=contentModel.getContent();
					JSONObject jsonContent;
					try {
						// When CheckUser.isOtherDeptUser is true for the logged-in user, a fixed
						// tip replaces the preview; a JSONException leaves the content set
						// earlier.
						if (CheckUser.isOtherDeptUser(app.getLoginInfo().getUserid())) {
							holder.getContent().setText(app.getResources().getString(R.string.red_package_other_error_tip));
						}else {
							jsonContent = new JSONObject(content);
							holder.getContent().setText("["+app.getResources().getString(R.string.long_coin_red_package)+"] "+jsonContent.getString("content"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (contentModel!=null&&contentModel.getContent().contains("8485655c-6770-11e7-907b-a6006ad3dba0")) {
					String content=contentModel.getContent();
					Gson gson = new Gson();
					ChatCardInfoModel chatCardInfoModel = gson.fromJson(content,ChatCardInfoModel.class);
					holder.getContent().setText(" "+chatCardInfoModel.getTopTitle());
				}
				if (contentModel!=null&&contentModel.getContent().contains("ghbv655c-6770-11e7-907b-a6876ad3dba0")) {//广告推送
					String content=contentModel.getContent();
					Gson gson = new Gson();
					ChatAdvertorialItemModel advertorialItemModel= gson.fromJson(content,ChatAdvertorialItemModel.class);
					holder.getContent().setText("[链接] "+advertorialItemModel.getAdvertorialTitle());
				}
				if (contentModel!=null&&contentModel.getContent().contains("8485655c-6770-11e7-907b-a6006ad3esdq")) {//生日推送
					String content=contentModel.getContent();
					Gson gson = new Gson();
					try {
						// Any parse error here is caught and a fixed fallback label is shown
						// instead.
						ChatCardInfoModel ChatCardInfoModel = gson.fromJson(content,ChatCardInfoModel.class);
						holder.getContent().setText(ChatCardInfoModel.getCenterWords());
					} catch (Exception e) {
						holder.getContent().setText("生日提醒");
					}					
				}
				if (contentModel!=null&&contentModel.getContent().contains("8485655c-6770-11e7-ksd3-ashdfad3esdq")) {//推送
					String content=contentModel.getContent();
					Gson gson = new Gson();
					try {
						ChatCardInfoModel chatCardInfoModel = gson.fromJson(content,ChatCardInfoModel.class);
						holder.getContent().setText(chatCardInfoModel.getTopTitle());
					} catch (Exception e) {
						holder.getContent().setText("您有一条新消息");
					}
				}
			}

			
			String time = "";
			// A chattime of 0 leaves the time empty; otherwise seconds become milliseconds as a
			// long, e.g. 1700000000 becomes 1700000000000.
			if (chat.getChattime() != 0) {
				time = sdf.format(new Date(chat.getChattime() * 1000L));
				time=formatTime(time);
			}
			holder.getTime().setText(time);

			// The unread count view is hidden on every bind, even when a positive count was stored
			// above.
			holder.getUnReadCount().setVisibility(ImageView.GONE);
		}

		return convertView;
	}

	private final Html.ImageGetter imageGetter01 = new Html.ImageGetter() {

	    @Override
	    public Drawable getDrawable(String source) {

	        int id = Integer.parseInt(source);
	        // Html.fromHtml calls this once for each img tag. Bounds are set to the intrinsic size
	        // because a drawable without bounds takes no space in the text.
	        Drawable d = getContext().getResources().getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	        return d;
	    }
	};

	/**
	 * Expects "yyyy-MM-dd HH:mm". Today gives the literal today text, two spaces and "HH:mm", and
	 * the day before today gives the yesterday label plus "HH:mm". The same year gives "MM-dd
	 * HH:mm", and anything else the whole string.
	 */
	private String formatTime(String date) {
		String resultTime = "";
		// An input without a dash or a space gives "", so the row shows no time.
		if (date.indexOf("-") == -1 || date.indexOf(" ") == -1) {
			return resultTime;
		}
		Calendar instance = Calendar.getInstance();
		int tYear = instance.get(Calendar.YEAR);
		int tMonth = instance.get(Calendar.MONTH) + 1;
		int tDay = instance.get(Calendar.DAY_OF_MONTH);
		// instance now holds yesterday, so the second branch also matches across month and year
		// ends.
		instance.add(Calendar.DAY_OF_MONTH, -1);

		

		// "2023-05-07 09:30" gives year 2023, month 5, day 7 and time "09:30".
		int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
		int month = Integer.valueOf(date.substring(date.indexOf("-") + 1,
				date.lastIndexOf("-")));
		int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
				date.indexOf(" ")));
		String time = date.substring(date.indexOf(" ") + 1);

		if (tYear == year && tMonth == month && tDay == day) {
			resultTime = "今天" + "  " + time;
		} else if (instance.get(Calendar.YEAR) == year
				&& instance.get(Calendar.MONTH) + 1 == month
				&& instance.get(Calendar.DAY_OF_MONTH) == day) {
			resultTime = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
		} else if (tYear == year) {
			// "2023-05-07 09:30" becomes "05-07 09:30".
			resultTime = date.substring(date.indexOf("-") + 1);
		} else {
			resultTime = date;
		}
		return resultTime;
	}
}
