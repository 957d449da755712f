/*
 * Shows a contact list that mixes department headers, people and chat groups, using three view
 * types so recycled rows match their layout. getItemViewType maps element types 3, 5 and 2 to the
 * item layout and type 1 to the header layout, and getView binds each through its holder. Person
 * rows (type 3) show a signature, an avatar and a status marker, and clicking the avatar
 * background opens ContactViewActivity. Avatars come from a soft-reference cache or from disk.
 * onDestroy recycles the cached bitmaps.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.GroupElement;
import com.calsalia.ecloud.im.activity.adapter.holder.ContactGroupHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ContactItemHolder;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @description 联系人列表
 * 
 */
@SuppressLint("UseSparseArrays")
public class ContactListAdapter extends ArrayAdapter<GroupElement> {

	/**
	 * 
	 * @description 显示联系人信息
	 * 
	 */
	private final View.OnClickListener viewContactOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the contact id set in getView; the profile opens only when
			// OrganizationDAO has short info for that id.
			if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString()))!=null)
			{
				int userid = Integer.valueOf(v.getTag().toString());
				Intent intent = new Intent(getContext(),ContactViewActivity.class);
				intent.putExtra("userid", userid);
				getContext().startActivity(intent);
			}
		}
	};
	private LayoutInflater mInflater;
	private OrganizationDAO dao;
	/**
	 * Soft references by user id let cached avatars be reclaimed under memory pressure; a cleared
	 * reference just causes a reread from disk.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache;

	/**
	 * 重写构造函数
	 * 
	 * @param context
	 * @param objects
	 */
	public ContactListAdapter(Context context, ArrayList<GroupElement> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dao = OrganizationDAO.getInstance();
		imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	}

	@Override
	public int getItemViewType(int position) {

		GroupElement element = getItem(position);

		int type = 0;

		// Example: type 5 returns 1, type 1 returns 2, and any other type, such as 4, returns 0.
		if (element.getType() == 3 || element.getType() == 5 || element.getType() == 2) {
			type = 1;
		} else if (element.getType() == 1) {
			type = 2;
		}
		return type;
	}

	// 列表项共有3种视图类型
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 to 2), since ListView's recycler keeps
		// one scrap pile per view type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewtype = getItemViewType(position);
		ContactItemHolder contactItemHolder = null;
		ContactGroupHolder contactGroupHolder = null;
		if (viewtype == 0) {
			// 我们什么也不做
		} else {
			// Holders are created only for freshly inflated views; a recycled view of the same
			// type already carries the matching holder in its tag.
			if (convertView == null) {

				if (viewtype == 1) {
					convertView = mInflater.inflate(R.layout.im_contact_item, null);
					contactItemHolder = new ContactItemHolder(convertView);
					convertView.setTag(contactItemHolder);
				} else if (viewtype == 2) {
					convertView = mInflater.inflate(R.layout.im_contact_group, null);
					contactGroupHolder = new ContactGroupHolder(convertView);
					convertView.setTag(contactGroupHolder);
				}
			} else {
				if (viewtype == 1) {
					contactItemHolder = (ContactItemHolder) convertView.getTag();
				} else if (viewtype == 2) {
					contactGroupHolder = (ContactGroupHolder) convertView.getTag();
				}
			}

			GroupElement contact = getItem(position);
			if (viewtype == 1) {

				contactItemHolder.getItemName().setText(contact.getTitle());
				if (contact.getType() == 3) {

					String sign = contact.getSign();
					// An empty signature hides the line so a recycled row does not show the
					// previous contact's signature.
					if (!TextUtils.isEmpty(sign)) {
						contactItemHolder.getItemSign().setText(sign);
						contactItemHolder.getItemSign().setVisibility(View.VISIBLE); 
					} else {
						contactItemHolder.getItemSign().setVisibility(View.GONE); 
					}
					int userid = Integer.valueOf(contact.getId());
					int sex = contact.getSex();

					showUserAlbum(userid, sex, contactItemHolder);
					contactItemHolder.getItemIconBg().setVisibility(View.VISIBLE); 
					// viewContactOnClick parses this id tag back to an int.
					contactItemHolder.getItemIconBg().setTag(contact.getId());
					contactItemHolder.getItemIconBg().setOnClickListener(viewContactOnClick); 
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}
				else if (contact.getType() == 5) {
					// Group rows hide the sign, the icon background and the leave marker because a
					// recycled view may still show them from a person row.
					contactItemHolder.getItemIcon().setImageResource(R.drawable.group_default); 
					contactItemHolder.getItemSign().setVisibility(View.GONE); 
					contactItemHolder.getItemIconBg().setVisibility(View.GONE); 
					contactItemHolder.getItemLeaveIcon().setVisibility(View.GONE); 
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}
				else if (contact.getType() == 2) {
					contactItemHolder.getItemIcon().setImageResource(R.drawable.group_fixed); 
					contactItemHolder.getItemSign().setVisibility(View.GONE); 
					contactItemHolder.getItemIconBg().setVisibility(View.GONE); 
					contactItemHolder.getItemLeaveIcon().setVisibility(View.GONE); 
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}
			} else if (viewtype == 2) {
				contactGroupHolder.getTvDeptName().setText(contact.getTitle());
				// A folded header shows the expand image, an open one the normal image.
				if (contact.isFold()) 
					contactGroupHolder.getIvDeptIcon().setImageResource(R.drawable.expand);
				else  
					contactGroupHolder.getIvDeptIcon().setImageResource(R.drawable.normal);
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}
		}

		return convertView;
	}

	/**
	 * 显示头像 
	 * 
	 * @param userid
	 * @param sex
	 * @param holder
	 */
	private void showUserAlbum(int userid, int sex, ContactItemHolder holder) {

		// Here the login type comes from ECloudApp, not from the row model as in the chat adapter.
		int logintype = ECloudApp.i().getUserLogintype(userid); 	//登录状态
		int onlinetype = ECloudApp.i().getUserOnLineType(userid);	//在线状态
		int localalbumtime = dao.getAlbumUpdateTime(userid); 	// 获得头像更新时间
		
		// No stored album time together with an empty string from getAlbum falls back to the
		// sex-based status icon without reading disk.
		if (localalbumtime == 0 && "".equals(FileHelper.getAlbum(userid))) {
			int resid = ImageUtil.getUserStatusRes(userid, sex);
			holder.getItemIcon().setImageResource(resid);
		} else {
			Bitmap bitmap = null;

			// A reclaimed soft reference gives null here, and the next step answers that with a
			// disk read.
			if (imageCache.containsKey(userid)) {
				SoftReference<Bitmap> softReference = imageCache.get(userid);
				bitmap = softReference.get();
				holder.getItemIcon().setImageBitmap(bitmap);
			}

			if (bitmap == null) {
				bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
				if (bitmap != null) {
					imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
				}
			}

			if (bitmap == null) {
				int resid = ImageUtil.getUserStatusRes(userid, sex);
				holder.getItemIcon().setImageResource(resid);
			} else {
				// Online types 0 and 3 show a gray version; the gray and rounded results go only
				// to the view, so the cache keeps the bitmap as read from disk.
				if (onlinetype == 0 || onlinetype == 3) {
					bitmap = ImageUtil.getGray(bitmap);
				}
				bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
				holder.getItemIcon().setImageBitmap(bitmap);
			}
		}
		// Online type 2 shows the leave image; login types 1 or 2 only make the marker visible
		// with its previous image; otherwise it is hidden.
		if (onlinetype == 2) {
			holder.getItemLeaveIcon().setVisibility(View.VISIBLE);
			holder.getItemLeaveIcon().setImageResource(R.drawable.state_leave);
		} 
		else if (logintype == 1 || logintype == 2) {
			holder.getItemLeaveIcon().setVisibility(View.VISIBLE);
		}
		else {
			holder.getItemLeaveIcon().setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @description 重绘 对内存进行释放
	 * 
	 */
	public void onDestroy() {

		// Recycles each bitmap still held so its pixel memory is freed at once, then empties the
		// cache so later rows reread from disk.
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}
}
