/*
 * Builds the rows of a contact picker from DeptElement items. Type 4 elements become label rows.
 * Every other type becomes a checkable item row: type 0 is a department or chat group, and type 1
 * is an employee. Each bind first hides every optional widget of the item holder, then lets the
 * branch for the element's type show what it needs. Employee rows read their department, presence
 * and avatar through the DAO and app singletons, and their ticks are forced to match the caller's
 * selectContacts map. All checkbox clicks go through one shared listener, which either blocks the
 * choice with a dialog or reports it to the CheckBoxClickListener.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.bumptech.glide.Glide;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.DeptElement;
import com.calsalia.ecloud.im.activity.adapter.holder.ContactSelectHolder;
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
import java.util.HashMap;
import java.util.List;

public class ContactSelectAdapter extends ArrayAdapter<DeptElement> {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Only the value 0 is tested. With 0, the logged-in user's own row hides its checkbox; any
	 * other value leaves it shown.
	 */
	private int isSelectSelf;//0是不可选 1是可选
	public int getIsSelectSelf() {
		return isSelectSelf;
	}

	public void setIsSelectSelf(int isSelectSelf) {
		this.isSelectSelf = isSelectSelf;
	}
	private CheckBoxClickListener listener;
	/**
	 * Keyed by employee id and only read in this adapter. For selectable employee rows, its keys
	 * decide the checkbox state on every bind.
	 */
	private HashMap<Integer, String> selectContacts;

	public ContactSelectAdapter(Context context, List<DeptElement> objects,HashMap<Integer, String> selectContacts,CheckBoxClickListener listener) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.selectContacts=selectContacts;
	}

	@Override
	public int getItemViewType(int position) {
		DeptElement element = getItem(position);
		// -1 is ListView's ignored view type, so label rows are never handed back as convertView
		// and are inflated anew on each bind; every other element shares type 0.
		if (element.getElementType() == 4) {
			return -1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptElement element = getItem(position);
		int viewType = getItemViewType(position);
		LabelHolder labelHolder = null;
		ContactSelectHolder holder = null;
		// The tag set at inflation tells which holder a recycled view carries. Labels and items
		// never share a view because their view types differ.
		if (convertView == null) {
			if (viewType == -1) {
				convertView = mInflater.inflate(R.layout.im_dept_labelnode,
						null);
				labelHolder = new LabelHolder(convertView);
				convertView.setTag(labelHolder);
			} else {
				convertView = mInflater.inflate(R.layout.im_chat_addmember_item,
						null);
				holder = new ContactSelectHolder(convertView);
				convertView.setTag(holder);
			}
		} else {
			if (viewType == -1) {
				labelHolder = (LabelHolder) convertView.getTag();
			} else {
				holder = (ContactSelectHolder) convertView.getTag();
			}
		}
		//分组
		if (element.getElementType() == 4) {
			labelHolder.getDeptTip().setText(element.getTitle());
		}
		//联系人和群组
		else {
			holder.getChk().setChecked(element.isChecked());
			// Tagging the checkbox with its element lets the single shared checkBoxOnClick find
			// which row was clicked.
			holder.getChk().setTag(element);
			holder.getChk().setOnClickListener(checkBoxOnClick);

			//显示部门
			if (!element.getShowUserDept())
				holder.getUserFullDept().setVisibility(View.GONE);

			// A recycled view may keep widgets that another element type turned on, so each
			// optional widget is hidden here and only the branch for this type shows it again.
			holder.getTitle().setText(element.getTitle());
			holder.getChk().setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			holder.getUserIconDiv().setVisibility(View.GONE);
			holder.getUserRemark().setVisibility(View.GONE);
			holder.getUserIcon().setVisibility(View.GONE);
			holder.getDeptIconDiv().setVisibility(View.GONE);
			holder.getItemNext().setVisibility(View.GONE);
			holder.getMobileIcon().setVisibility(View.GONE);
			holder.getTextPart().setOnClickListener(null);
			// Type 2 shows the title without a checkbox. Types 3 and 5 keep the title and checkbox
			// only.
			if (element.getElementType() == 2)
				holder.getChk().setVisibility(View.GONE);
			else if (element.getElementType() == 3) {
			} else if (element.getElementType() == 0) {
				// Type 0 rows show a next arrow and no checkbox. Without a stringid they show the
				// department icon; with one, the composed group avatar replaces it.
				holder.getItemNext().setVisibility(View.VISIBLE);
				holder.getDeptIconDiv().setVisibility(View.VISIBLE);
				holder.getChk().setVisibility(View.GONE);

				if (!TextUtils.isEmpty(element.getStringid())) {
					// 展示群组人头像
					holder.getUserIconDiv().setVisibility(View.VISIBLE);
					holder.getUserIcon().setVisibility(View.VISIBLE);
					holder.getDeptIconDiv().setVisibility(View.GONE);
					// 群组头像展示 bitmap
					// A load still pending from an employee row that used this view is cancelled.
					Glide.clear(holder.getUserIcon());
					List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(element.getStringid());
					// The member list is loaded and the bitmap composed on every bind of this row.
					// If the bitmap is null, the default group image is shown.
					Bitmap groupBitmap = BitmapUtil.createCGroupIcon(memberlist, ECloudApp.i(), element.getStringid());
					if (groupBitmap != null) {
						Log.i("ConversationAdapter", "群组头存在");
						holder.getUserIcon().setImageBitmap(groupBitmap);
					} else {
						Log.i("ConversationAdapter", "群组头不存在");
						holder.getUserIcon().setImageResource(R.drawable.group_default);
					}
				}

			} else if (element.getElementType() == 5) {

			} else if (element.getElementType() == 1) {
				// The department name comes from the DAO record, while the title and remark come
				// from the element.
				Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(element.getId());
				holder.getTitle().setText(element.getTitle());
				if (element.getShowUserDept()) {
					holder.getUserFullDept().setVisibility(View.VISIBLE);
					holder.getUserFullDept().setText(employee.getDeptname());
				}
				else
					holder.getUserFullDept().setVisibility(View.GONE);

				String uerSignature = element.getElementRemark();
				if (!TextUtils.isEmpty(uerSignature)) {
					holder.getUserRemark().setVisibility(View.VISIBLE);
					holder.getUserRemark().setText(uerSignature);
				}

				holder.getUserIconDiv().setVisibility(View.VISIBLE);
				// When checking is allowed, the selectContacts map overrides the element's own
				// flag both ways. An absent id is unchecked and a present one is checked, so the
				// element and its box agree with the caller's selection after every bind. This
				// sync still runs when the self row's box is hidden.
				if (!element.isCheckEnable()) {
					holder.getChk().setVisibility(View.GONE);
				}else{
					//设置是否可以选择自己
					if(element.getId() == ECloudApp.i().getLoginInfo().getUserid() && isSelectSelf ==0){
						holder.getChk().setVisibility(View.GONE);
					}

					if(!selectContacts.containsKey(element.getId())){
						element.setChecked(false);
						holder.getChk().setChecked(false);
					}

					if(selectContacts.containsKey(element.getId()) && !element.isChecked()){
						element.setChecked(true);
						holder.getChk().setChecked(true);
					}

				}
				// The status drawable is loaded first as the default avatar; a readable stored
				// album photo replaces it below.
				int resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
				Glide.with(context).load(resid).into(holder.getUserIcon());

				int onlinetype = ECloudApp.i().getUserOnLineType(element.getId());
				int logintype = ECloudApp.i().getUserLogintype(element.getId());
				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(element.getId());
				int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(element.getId());

				holder.getUserIcon().setVisibility(View.VISIBLE);

				// An avatar counts as stored when there is a local album timestamp or FileHelper
				// returns an album path. The 90 by 120 bitmap read only decides whether that path
				// is handed to Glide.
				if (localalbumtime > 0 || !"".equals(FileHelper.getAlbum(element.getId()))) {
					String imgPath = FileHelper.getAlbum(element.getId());
					Bitmap bm = FileHelper
							.readUserAlbum(element.getId(), 90, 120, 1);
					if (bm != null)
						Glide.with(context).load(imgPath).into(holder.getUserIcon());
					// getUserInfo(id, 1) is called when the server album time is newer than the
					// local one, and also when nothing is stored at all.
					if (seralbumtime > localalbumtime) {
						ECloudApp.i().getUserInfo(element.getId(), 1);
					}
				} else {
					ECloudApp.i().getUserInfo(element.getId(), 1);
				}

				// onlinetype 2 picks state_leave and 0 or 3 picks state_offline. Otherwise
				// logintype 1 or 2 picks state_phone and 3 picks state_pc. For example, onlinetype
				// 1 with logintype 3 shows the PC icon, and any other logintype leaves the icon
				// hidden.
				if (onlinetype == 2) {
					holder.getMobileIcon().setVisibility(View.VISIBLE);
					holder.getMobileIcon().setImageResource(R.drawable.state_leave);
				} else if (onlinetype == 0 || onlinetype == 3) {
					holder.getMobileIcon().setVisibility(View.VISIBLE);
					holder.getMobileIcon().setImageResource(R.drawable.state_offline);
				} else {
					//判断移动端还是PC端
					if (logintype == 1 || logintype == 2) {
						holder.getMobileIcon().setVisibility(View.VISIBLE);
						holder.getMobileIcon().setImageResource(R.drawable.state_phone);
					} else if (logintype == 3) {
						holder.getMobileIcon().setVisibility(View.VISIBLE);
						holder.getMobileIcon().setImageResource(R.drawable.state_pc);
					}
				}
				// The presence icon is hidden again whenever CheckUser.isUser rejects this id,
				// whatever was chosen above.
				if(!CheckUser.isUser(Long.valueOf(element.getId()))){
					holder.getMobileIcon().setVisibility(View.GONE);
				}

				// Employee rows override the level_1 background set for all item rows.
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
			}
		}
		return convertView;
	}

	private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The CheckBox has already toggled itself when onClick runs, so isChecked() gives the
			// new state.
			CheckBox chk = (CheckBox) v;
			final DeptElement ele = (DeptElement) chk.getTag();
			ECloudApp app = ECloudApp.i();
			// When isNoSession accepts the element's hideType, the toggle is undone and a
			// non-cancelable dialog names the element; the listener is not told.
			if(app.isNoSession(ele.getHideType())){
				chk.setChecked(!chk.isChecked());
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(context.getResources().getString(R.string.hint));
				dialog.setMessage(ele.getTitle()+context.getResources().getString(R.string.setting_msg_mask));
				dialog.setCancelable(false);
				dialog.setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			else{
				// Only the single-element overload is called from this adapter.
				listener.onCheckBoxClick(ele, chk.isChecked());
			}
		}

	};

	/**
	 * Receives each allowed toggle together with the checkbox's new checked state.
	 */
	public interface CheckBoxClickListener {
		void onCheckBoxClick(DeptElement ele, boolean isCheck);
		void onCheckBoxClick(ArrayList<DeptElement> ele, boolean isCheck);
	}

}
