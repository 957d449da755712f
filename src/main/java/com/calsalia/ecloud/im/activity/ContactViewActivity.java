/*
 * Shows one person's profile, identified by contactid, with actions for calling, messaging,
 * emailing, saving to the device address book and toggling the frequent-contact mark. onCreate
 * reads contactid, builds the views, and then passes itself to IMEmployeeViewController. The
 * controller's initialize and initData run after the views exist, because the EmployeeScreen
 * setters here write into them. Phone and landline actions make sure CALL_PHONE is granted before
 * asking the controller for the matching dialog. Ids rejected by CheckUser, and ids found in the
 * robot list, get some fields hidden or relabelled.
 */
package com.calsalia.ecloud.im.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.MedalContainerView;
import com.calsalia.ecloud.controller.IMEmployeeViewController;
import com.calsalia.ecloud.model.RobotUser;
import com.calsalia.ecloud.ui.EmployeeScreen;
import com.calsalia.ecloud.ui.PermissionListener;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.PermissionsUtil;

import java.util.ArrayList;

/**
 * 查看员工信息，包括呼叫，发送消息，添加到通讯录，返回
 */
public class ContactViewActivity extends BaseActivity implements EmployeeScreen, View.OnClickListener {
    public static final String TAG = "ContactViewActivity";
    private TextView tv_contact_name;
    private ImageView iv_contact_logo;
    private ImageView iv_add_contact;
    private TextView tv_contact_dept;
    private ImageView iv_contact_sex;
    private Button send_msg_button;
    // 用户是否是常用联系人
    private boolean isFavorite = false;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button add_to_book;
    private ImageView call_button;
    private LinearLayout bottomLayout;
    private TextView tv_contact_phone;
    private TextView tv_contact_position;
    private TextView tvAddress;
    private TextView tv_contact_fax;
    private TextView tv_contact_code;
    private TextView tv_contact_tel;
    private TextView tv_contact_email;
    private TextView tvHomeTel;
    private TextView tvEmeTel;
    private ImageView calltel_button;
    private ImageView sms_button;
    private RelativeLayout phoneRl;
    private RelativeLayout mail_rl,mobileRl;
    // 用户ID
    private int contactid = 0;
    private TextView tv_head_save;
    //勋章容器
    private MedalContainerView medalContainerView;
    private IMEmployeeViewController controller;
    /**
     * Only what 1 is handled; msg.obj must then be an ArrayList of medal data, which goes to the
     * controller. Other messages are ignored.
     */
    private Handler mHandlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                controller.setUserMedal((ArrayList) msg.obj);
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_view);
		// A null bundle means a fresh start, so the id comes from the launch extras, which must be
		// present. After recreation the value written by onSaveInstanceState is used instead.
		if (savedInstanceState == null) {
			contactid = getIntent().getExtras().getInt("userid");
		} else {
			contactid = savedInstanceState.getInt("contactid");
		}
		initView();
		controller = new IMEmployeeViewController(this);
		controller.initialize(userid, contactid);
		// checkForRobot runs after initData because it copies whatever tv_contact_address holds at
		// that moment into the position field.
		controller.initData();
		// 检查是否是智能聊天机器人，并设置机器人的介绍语
		this.checkForRobot();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key onCreate reads back after recreation.
		outState.putInt("contactid", contactid);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
	}
		
	private void initView() {
		initHeader();
		setTopTitle(R.string.dept_lable_view_contact);
		hiddenFunctionButton();
		iv_contact_logo = (ImageView) this.findViewById(R.id.iv_contact_logo);
		iv_contact_logo.setOnClickListener(this);
		iv_add_contact = (ImageView) this.findViewById(R.id.iv_contact_add);
		iv_add_contact.setOnClickListener(this);
		add_to_book = (Button) this.findViewById(R.id.add_to_book);
		add_to_book.setOnClickListener(this);
		bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
		call_button = (ImageView) this.findViewById(R.id.call_button);
		call_button.setOnClickListener(this);
		sms_button = (ImageView) this.findViewById(R.id.sms_button);
		sms_button.setOnClickListener(this);
		tv_contact_name = (TextView) this.findViewById(R.id.tv_contact_name);
		iv_contact_sex = (ImageView) this.findViewById(R.id.iv_contact_sex);
		tv_contact_position = (TextView) this
				.findViewById(R.id.tv_contact_position);
		tvAddress = (TextView) this.findViewById(R.id.tv_contact_address);
		tv_contact_dept = (TextView) this.findViewById(R.id.tv_contact_dept);
		tv_contact_phone = (TextView) this.findViewById(R.id.tv_contact_phone);
		tv_contact_phone.setOnClickListener(this);
		tv_contact_code = (TextView)this.findViewById(R.id.tv_contact_code);		
		tv_contact_tel = (TextView)this.findViewById(R.id.tv_contact_tel);
		tv_contact_tel.setOnClickListener(this);	
		tv_contact_email = (TextView)this.findViewById(R.id.tv_contact_email);
		tv_contact_fax = (TextView)this.findViewById(R.id.tv_contact_fax);
		send_msg_button = (Button) this.findViewById(R.id.send_msg_button);
		tvHomeTel = (TextView)this.findViewById(R.id.tv_home_tel);
		tvEmeTel = (TextView) this.findViewById(R.id.tv_emeg_tel);
		calltel_button = (ImageView) this.findViewById(R.id.calltel_button);
		calltel_button.setOnClickListener(this);
		phoneRl=(RelativeLayout) this.findViewById(R.id.contact_phone_rl);
		mail_rl=(RelativeLayout) this.findViewById(R.id.contact_mail_rl);
		mobileRl=(RelativeLayout) this.findViewById(R.id.contact_mobile_rl);
		medalContainerView  = (MedalContainerView) this.findViewById(R.id.mcv_user_medal);
		tv_head_save = (TextView) this.findViewById(R.id.tv_head_save);
		
		// Reads contactid, so initView must run after onCreate has assigned it.
		if (!CheckUser.isUser(contactid)) {
			//非员工时，部分功能屏蔽
			iv_contact_sex.setVisibility(View.GONE);
			tv_head_save.setVisibility(View.GONE);
			iv_add_contact.setVisibility(View.GONE);
		}
		
		mail_rl.setOnClickListener(this);
		phoneRl.setOnClickListener(this);
		send_msg_button.setOnClickListener(this);
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void setUserName(String username) {
		tv_contact_name.setText(username);
	}

	@Override
	public void setSex(int sex) {
		iv_contact_sex.setBackgroundResource(sex);
	}

	@Override
	public void setDept(String dept) {
		// Null and empty both clear the field; the other text setters below follow the same rule.
		if (TextUtils.isEmpty(dept))
			tv_contact_dept.setText("");
		else
			tv_contact_dept.setText(dept);
	}

	@Override
	public void setPosition(String position) {
		if (TextUtils.isEmpty(position))
			tv_contact_position.setText("");
		else
			tv_contact_position.setText(position);
	}

	@Override
	public void setPhone(String phone) {
		if (TextUtils.isEmpty(phone))
			tv_contact_phone.setText("");
		else
			tv_contact_phone.setText(phone);
	}

	@Override
	public void setEmail(String email) {
		if (TextUtils.isEmpty(email))
			tv_contact_email.setText("");
		else
			tv_contact_email.setText(email);
	}
	/**
	 * 设置员工的用户编号
	 */
	@Override
	public void setUserCode(String usercode) {
		if(TextUtils.isEmpty(usercode))
			tv_contact_code.setText("");
		else
			tv_contact_code.setText(usercode);
	}
	/**
	 * 设置固定电话
	 */
	@Override
	public void setTel(String tel){
		if(TextUtils.isEmpty(tel))
			tv_contact_tel.setText("");
		else
			tv_contact_tel.setText(tel);
	}

	/**
	 * 隐藏底部按钮、发送消息按钮和添加常用联系人按钮
	 * 
	 */
	@Override
	public void hiddenButton() {
		bottomLayout.setVisibility(View.GONE);
		send_msg_button.setVisibility(View.GONE);
		iv_add_contact.setVisibility(View.GONE);
	}

	@Override
	public void setSign(String sign) {
		if (!TextUtils.isEmpty(sign)) {

		}
	}

	@Override
	public void onClick(View v) {
		// Branches on the view id, and several views share one branch; tv_contact_phone,
		// sms_button and call_button all lead to the same "phone" dialog.
		int viewid = v.getId();
		if (viewid == R.id.iv_contact_logo) {
			//弹出对话框，放大显示头像
			controller.viewAlbum();
		} else if (viewid == R.id.iv_contact_add) {
			//根据isFavorite状态设置按钮的显示状态，同时修改常用联系人数据
			controller.changeFavorite(isFavorite);
		} else if (viewid == R.id.tv_contact_tel || viewid == R.id.calltel_button) {
			// An empty landline returns here, before any permission prompt. With CALL_PHONE
			// already granted, the "landline" dialog opens at once. Otherwise the request callback
			// opens it when the permission is granted, or shows a short toast when it is denied.
			if(tv_contact_tel.getText().toString() == null || "".equals(tv_contact_tel.getText().toString())){
				return;
			}
			PermissionsUtil.TipInfo tip=new PermissionsUtil.TipInfo("注意:","", "拒绝", "打开权限");
			if (PermissionsUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                controller.showDialog("landline");
            } else {
            	PermissionsUtil.requestPermission(this,new PermissionListener(){
					@Override
					public void permissionGranted(@NonNull String[] permission) {
						controller.showDialog("landline");
					}

					@Override
					public void permissionDenied(@NonNull String[] permission) {
						Toast.makeText(ContactViewActivity.this, R.string.permission_call_phone_hint, Toast.LENGTH_SHORT).show();
					}
            		
            	}, new String[]{Manifest.permission.CALL_PHONE},false, tip);
            }
		}else if (viewid == R.id.tv_contact_phone
				|| viewid == R.id.sms_button
				|| viewid == R.id.call_button) {
			// Same flow as the landline branch, keyed on the mobile number text and the "phone"
			// dialog.
			if(tv_contact_phone.getText().toString() == null || "".equals(tv_contact_phone.getText().toString())){
				return;
			}
			PermissionsUtil.TipInfo tip = new PermissionsUtil.TipInfo("注意:", "", "拒绝", "打开权限");
			if (PermissionsUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
				controller.showDialog("phone");
			} else {
				PermissionsUtil.requestPermission(this, new PermissionListener() {
					@Override
					public void permissionGranted(@NonNull String[] permission) {
						controller.showDialog("phone");
					}

					@Override
					public void permissionDenied(@NonNull String[] permission) {
						Toast.makeText(ContactViewActivity.this, R.string.permission_call_phone_hint,
								Toast.LENGTH_SHORT).show();
					}

				}, new String[]{Manifest.permission.CALL_PHONE}, false, tip);
			}
		} else if(viewid == R.id.contact_phone_rl
				||viewid == R.id.contact_mobile_rl){
			
		} else if (viewid == R.id.send_msg_button) {
			controller.sendMessage();
		} else if (viewid == R.id.add_to_book) {
			controller.addToBook(ContactViewActivity.this);
		} else if (viewid == R.id.contact_mail_rl) {
			// The "Email" dialog is requested only when the shown email text is not equal to the
			// empty string.
			if(!tv_contact_email.getText().equals("") && tv_contact_email!=null){
				controller.showDialog("Email");
			}
			
		}
	}

	@Override
	public void setAlbum(Bitmap albumBitmap) {
		iv_contact_logo.setImageBitmap(albumBitmap);
	}

	@Override
	public void setAlbumRes(int resid) {
		iv_contact_logo.setImageResource(resid);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void hiddenUserInfo(int hideType) {
		// Each check is independent, so one hideType can hide the contact fields and the send
		// button together. The data check hides the numbers, code, email, position and the call
		// and SMS icons.
		if (app.isDataHidden(hideType)) {
			tv_contact_code.setVisibility(View.GONE);
			tv_contact_tel.setVisibility(View.GONE);
			calltel_button.setVisibility(View.GONE);
			tv_contact_email.setVisibility(View.GONE);
			tv_contact_position.setVisibility(View.GONE);
			tv_contact_phone.setVisibility(View.GONE);
			tvHomeTel.setVisibility(View.GONE);
			tvEmeTel.setVisibility(View.GONE);
			call_button.setVisibility(View.GONE);
			sms_button.setVisibility(View.GONE);
		}
		if (app.isAllHidden(hideType)) {
		}
		if (app.isNoSession(hideType)) {
			/**
			 * 如果是隐藏消息界面的话
			 */
			send_msg_button.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the soft keyboard of the window that v is attached to.
	 */
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow((v).getWindowToken(), 0);
	}

	@Override
	public void SetAddress(String address) {
		tvAddress.setText(address);
	}

	@Override
	public void setFavorite(boolean flag) {
		// Updates the icon and isFavorite together, then passes the inverse to
		// app.SetIsFreqConChanged; for example, flag true passes false.
		if (flag) {
			iv_add_contact.setBackgroundResource(R.drawable.add_contacted);
			isFavorite = true;
		} else {
			iv_add_contact.setBackgroundResource(R.drawable.add_contact_no);
			isFavorite = false;
		}
		app.SetIsFreqConChanged(!isFavorite);
	}


	@Override
	public void changeFavorite(boolean flag) {
		if (flag) {
			setFavorite(flag);
			displayToastShort(getResources().getString(
					R.string.add_common_contacts_tip));
		} else {
			setFavorite(flag);
			displayToastShort(getResources().getString(
					R.string.cancel_common_contacts_tip));
		}
	}
	/**
	 * 设置传真
	 */
	@Override
	public void setFax(String fax){
		if(TextUtils.isEmpty(fax))
			tv_contact_fax.setText("");
		else
			tv_contact_fax.setText(fax);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the photo is requested again each time; the
		// controller already exists because onCreate runs before onResume.
		controller.setAlbum();
	}

	/**
	 * 判断人员userid是不是机器人userid 隐藏/显示 机器人信息
	 */
	@Override
	public void checkForRobot() {
		// Only the first robot whose user id equals contactid is applied, and then the loop
		// breaks; with no match the screen stays as initView built it. On a match the dept and
		// address rows are hidden, the position label becomes the introduction label, and the
		// address text is copied into the position field.
		for (RobotUser robot : ECloudApp.i().robotList) {
			if (contactid != robot.getUserId())
				continue;
			
			//隐藏部门和地址
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_dept);
			rl.setVisibility(View.GONE);
			rl = (RelativeLayout) findViewById(R.id.rl_address);
			rl.setVisibility(View.GONE);
			
			TextView tv = (TextView) findViewById(R.id.tv_postlabel);
			tv.setText(getResources().getString(
					R.string.user_introduce_lable));

			TextView address = (TextView) findViewById(R.id.tv_contact_address);
			tv = (TextView) findViewById(R.id.tv_contact_position);
			tv.setText(address.getText());

			break;
		}
	}

	@Override
	public void refreshUserMedals(String[] medals, String usercode) {
		// The container is made visible before the medal views are added and usercode is set.
		medalContainerView.setVisibility(View.VISIBLE);
		medalContainerView.addMedalView(medals);
		medalContainerView.setUsercode(usercode);
	}

	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void backToHistory(View view){
		finish();
	}
	/**
	 * 保存到通讯录
	 * */
	public void saveToContact(View view){
		// Same action as the add_to_book button, through the controller with this activity as
		// context.
		controller.addToBook(ContactViewActivity.this);
	}

}
