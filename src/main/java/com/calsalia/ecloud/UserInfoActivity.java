/*
 * Shows a user's profile and lets them edit phone, sex, signature, office, home and emergency
 * numbers, email and the avatar. Each field edit runs through a modal dialog. The dialog updates
 * the label at once and passes the new value to UserEditController. The avatar runs a chain of
 * pick or capture, crop, local save and upload, and only this chain uses the progress dialog. The
 * activity binds CommunicationService and registers mCallback. The service's answer to an avatar
 * edit, or an upload error, is queued on a TimeoutThread. That thread forwards the first result,
 * or a failure after 30 seconds, to SettingHandler, which closes the progress dialog and either
 * refreshes the user or shows an error toast.
 */
package com.calsalia.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.component.CircleImageView;
import com.calsalia.ecloud.controller.UserEditController;
import com.calsalia.ecloud.service.CommunicationService;
import com.calsalia.ecloud.service.aidl.ICommunicationService;
import com.calsalia.ecloud.service.aidl.IEditUserCallback;
import com.calsalia.ecloud.ui.UserEditScreen;
import com.calsalia.ecloud.utils.AlbumUpLoad;
import com.calsalia.ecloud.utils.CRC8;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.FileHelper;

import java.io.File;
import java.util.Vector;

public class UserInfoActivity extends BaseActivity implements UserEditScreen,
		OnClickListener {

	public final static String TAG = "UserInfoActivity";

	/**
	 * Dialog ids handed to showDialog and switched on in onCreateDialog and onPrepareDialog, so
	 * each must stay distinct from the others.
	 */
	private static final int EDIT_ALBUM = 0;// 头像

	private static final int EDIT_PHONE = 1;// 电话

	private static final int EDIT_SEX = 2;// 性别

	private static final int EDIT_SIGN = 3;// 签名

	private static final int EDIT_TEL = 4;// 办公室

	private static final int EDIT_HOMETEL = 5;// 家庭电话

	private static final int EDIT_EMETEL = 6;// 紧急联系人电话

	private static final int EDIT_EMAIL = 14;

	private TextView tv_nick, tv_user_tel, tv_user_email, tv_user_pos,
			tv_user_code, tv_sign, tv_hometel, tv_emegtel;

	private TextView tv_user_sex;

	private TextView tv_user_dept;

	private TextView tv_user_phone;

	private CircleImageView iv_user_logo;

	private Button btn_back;

	private ImageView backimage;

	private Button new_settings;

	private TextView tv_user_code_true;

	private RelativeLayout tel_edit;// 办公室

	private RelativeLayout hometel_edit;// 家庭电话

	private RelativeLayout emegtel_edit;// 紧 急联系人 电话

	private Dialog mDialog;

	private TextView newVersion;

	/**
	 * Sex labels from a string array; the index chosen in the dialog is what gets sent to
	 * controller.setSex, so the order of this array decides the value stored.
	 */
	private String[] sexSelect;

	private String[] album_select;

	private RelativeLayout sex_select;

	private LinearLayout logo_edit;

	private RelativeLayout phone_edit;

	private RelativeLayout settings_rl;

	/**
	 * These edit boxes are built in code and reused by the cached dialogs; onClick refills each
	 * one before its dialog opens.
	 */
	private EditText emailEdit;

	private EditText phoneEdit;

	private EditText signEdit;

	private EditText telEdit;

	private EditText hometelEdit;

	private EditText emetelEdit;

	private UserEditController controller;

	/**
	 * Bitmap from the last crop result; recycled in onDestroy.
	 */
	private Bitmap photo;
	/**
	 * Last non-blank signature given to setSign; trimmed when it prefills signEdit.
	 */
	private String sign = "";

	/**
	 * Text of whichever phone label was tapped last; the office, home and emergency dialogs
	 * compare their new value against it to skip unchanged saves.
	 */
	private String tel = "";

	private View mInflate;

	private TextView canceltext;

	private TextView selectImage;

	private TextView photographimage;// 相机拍照

	private LinearLayout settings_ll;

	/**
	 * Id of the user whose data is shown; kept across recreation through onSaveInstanceState.
	 */
	private int userid = 0;

	/**
	 * Null until onServiceConnected runs.
	 */
	private ICommunicationService iCommunicationService;

	private ProgressDialog progressDialog;

	/**
	 * Message codes for SettingHandler; any code other than EDITE_COMPLETED is reported as a
	 * failure.
	 */
	private static final int EDITE_COMPLETED = 0;

	private static final int EDITE_FAILE = 1;

	/**
	 * A new one is created on every updateAlbum call.
	 */
	private TimeoutThread timeoutThread;

	private SettingHandler settingHandler;

	/**
	 * One-shot waiter for the result of a single profile edit. run blocks on notifier for up to 30
	 * seconds, and notifySetting, called from the service callback or the upload listener, appends
	 * a code and wakes it. Each run sends exactly one message to settingHandler.
	 */
	private class TimeoutThread extends Thread {
		private Vector<Integer> notifier = new Vector<Integer>();

		public void run() {
			synchronized (notifier) {
				try {
					// Checking before waiting catches a result that arrived before run took the
					// lock, which would otherwise go unseen and cost the full 30 seconds.
					if (notifier.isEmpty()) {
						notifier.wait(30000L);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Still empty means the wait timed out or was interrupted, so the edit counts as
				// failed; if several codes were queued, only the first is forwarded.
				if (notifier.isEmpty()) {
					settingHandler.sendEmptyMessage(EDITE_FAILE);
				} else {
					int result = notifier.remove(0);
					settingHandler.sendEmptyMessage(result);
				}
			}
		}

		/**
		 * Callable from any thread; it uses the same lock as run, so the code is either seen by
		 * the check before waiting or wakes the wait.
		 */
		public void notifySetting(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * Receives the service's answer to editUserInfo on a binder thread. A Result of 0 saves the
	 * returned info through the controller and signals EDITE_COMPLETED. Any other Result signals
	 * EDITE_FAILE.
	 */
	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(int Result, int infoType, String infomap)
				throws RemoteException {
			try {
				if (Result == 0) {
					controller.saveUserInfo(infoType, infomap);
					// For info types 3, 2 and 0 the controller is flagged as edited, which back()
					// checks before returning RESULT_OK.
					if (infoType == 3
							|| infoType == 2
							|| infoType == 0) {
						controller.setIsEdite(true);
					}
					timeoutThread.notifySetting(EDITE_COMPLETED);
				} else {
					timeoutThread.notifySetting(EDITE_FAILE);
				}
			} catch (Exception ep) {
				// Any exception here is only logged, so the service never sees it; if the waiter
				// was not yet told, it falls back to its 30-second failure.
				DBLog.writeLoseMesage("设置头像失败:" + TAG + ep.getMessage());
			}
		}

	};

	/**
	 * Registration of mCallback follows the binding: it is registered on connect and unregistered
	 * on disconnect and again in onDestroy.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Until this runs, iCommunicationService is null, and updateAlbum calls it directly.
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		// Puts this activity at the front of the app-wide activity list.
		ECloudApp.activityList.addFirst(this);
		// After recreation the saved id is used instead of the current login, so the same profile
		// is shown again.
		if (savedInstanceState != null) {
			userid = savedInstanceState.getInt("userid");
		} else {
			userid = app.getLoginInfo().getUserid();
		}
		// The controller must exist before init, because init ends with
		// controller.initData(userid), which fills the labels through the UserEditScreen setters.
		controller = new UserEditController(this, this);
		controller.initialize();
		init();
		// 绑定通信服务
		Intent i = new Intent(this, CommunicationService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; mServiceConnection then
		// registers the edit callback.
		bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("userid", userid);
	}

	private void init() {
		initHeader();
		setTopTitle(R.string.main_label_userinfo);
		hiddenFunctionButton();

		// The text back button is hidden and the image one is shown in its place. That button
		// finishes without setting a result, unlike back().
		btn_back = (Button) findViewById(R.id.btn_back);
		backimage = (ImageView) findViewById(R.id.backimage);
		btn_back.setVisibility(View.GONE);
		backimage.setVisibility(View.VISIBLE);
		backimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		sexSelect = getResources().getStringArray(R.array.arrays_userinfo_sex);

		album_select = getResources().getStringArray(
				R.array.arrays_userinfo_album);

		// 额外增加设置按钮
		new_settings = (Button) findViewById(R.id.new_settings);
		new_settings.setOnClickListener(this);

		settings_rl = (RelativeLayout) findViewById(R.id.setting_rl);
		settings_rl.setOnClickListener(this);

		newVersion = (TextView) findViewById(R.id.userinfo_newversion);

		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_user_email = (TextView) findViewById(R.id.tv_user_email);
		tv_user_pos = (TextView) findViewById(R.id.tv_user_pos);
		tv_user_dept = (TextView) findViewById(R.id.tv_user_dept);
		tv_user_code = (TextView) findViewById(R.id.tv_user_code);
		tv_user_code_true = (TextView) findViewById(R.id.tv_user_code_true);
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		tv_hometel = (TextView) findViewById(R.id.tv_home_tel);
		tv_emegtel = (TextView) findViewById(R.id.tv_emeg_tel);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(this);

		// Length filters cap phone numbers at 11 characters, office and home numbers at 20,
		// emergency numbers at 11 and email at 32.
		phoneEdit = new EditText(this);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setSingleLine(true);
		phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		signEdit = new EditText(this);
		// The filter caps the signature at 50 characters, while the watcher warns above 45 bytes
		// in the default charset. Multi-byte text therefore hits the warning first: 20 characters
		// of 3 bytes each come to 60 bytes.
		signEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) }); // 限制长度
		signEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void afterTextChanged(Editable s) {
				String tmpSig = s.toString();
				// Only warns and keeps the text; the byte limit is checked again by the sign
				// dialog's OK button.
				if (tmpSig.getBytes().length > 45) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.sign_length_warning), 0).show();
				}
			}
        });
		hometelEdit = new EditText(this);
		hometelEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		hometelEdit.setSingleLine(true);
		hometelEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		emetelEdit = new EditText(this);
		emetelEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		emetelEdit.setSingleLine(true);
		emetelEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		telEdit = new EditText(this);
		telEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		telEdit.setSingleLine(true);
		telEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		emailEdit = new EditText(this);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		emailEdit.setSingleLine(true);
		emailEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				32) });
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);

		iv_user_logo = (CircleImageView) findViewById(R.id.iv_user_logo);
		iv_user_logo.setOnClickListener(this);

		sex_select = (RelativeLayout) findViewById(R.id.user_sex_select_layout);
		phone_edit = (RelativeLayout) findViewById(R.id.user_phone_edit_layout);
		logo_edit = (LinearLayout) findViewById(R.id.user_logo_edit_div);
		logo_edit.setOnClickListener(this);
		emegtel_edit = (RelativeLayout) findViewById(R.id.emegtel_layout);
		hometel_edit = (RelativeLayout) findViewById(R.id.hometel_layout);
		tel_edit = (RelativeLayout) findViewById(R.id.tel_layout);
		// Loads the profile last, once every view the setters touch has been looked up.
		controller.initData(userid);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The preferences file is named by the packagename resource and opened with mode 0
		// (private). The newVersion flag is read again on each resume, so the badge follows
		// changes made while this activity was in the background.
		SharedPreferences sp = getSharedPreferences(getResources().getString(
				R.string.packagename), 0);
		boolean isNewVersion = sp.getBoolean("newVersion", false);
		if (isNewVersion) {
			newVersion.setVisibility(View.VISIBLE);
		} else {
			newVersion.setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs returned here are cached per id and reused. Their edit boxes are refilled in
		// onClick, and the sex choice is reset in onPrepareDialog before each show.
		Dialog dialog = null;
		switch (id) {
		case EDIT_ALBUM:
			// showDialogImage shows its own sheet and dialog stays null, so nothing is cached for
			// this id and each showDialog(EDIT_ALBUM) comes back here to build a new sheet.
			showDialogImage();
			break;
		case EDIT_PHONE:
			AlertDialog.Builder phoneBuilder = new AlertDialog.Builder(this);
			phoneBuilder.setTitle(getResources().getString(R.string.set_phone));
			phoneBuilder.setView(phoneEdit);
			phoneBuilder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(phoneEdit);
							String newPhone = phoneEdit.getText().toString();
							String oldPhone = tv_user_phone.getText()
									.toString();
							// Unchanged text is not sent, so confirming without an edit makes no
							// controller call.
							if (!newPhone.equals(oldPhone)) {
								tv_user_phone.setText(phoneEdit.getText()
										.toString());
								controller.setPhone(newPhone);
							}
						}

					});
			phoneBuilder.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(phoneEdit);
						}

					});
			dialog = phoneBuilder.create();
			break;
		case EDIT_SEX:
			AlertDialog.Builder sexBuilder = new AlertDialog.Builder(this);
			sexBuilder.setTitle(getResources().getString(R.string.set_sex));
			// Built with item 0 checked; onPrepareDialog moves the check to the current sex each
			// time the dialog opens.
			sexBuilder.setSingleChoiceItems(sexSelect, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which indexes sexSelect, and the same index goes to the controller.
							String selectSex = sexSelect[which];
							String sex = tv_user_sex.getText().toString();
							if (!selectSex.equals(sex)) {
								tv_user_sex.setText(selectSex);
								controller.setSex(which);
							}
						}

					});
			sexBuilder.setNeutralButton(
					getResources().getString(R.string.cancel), null);
			dialog = sexBuilder.create();
			break;
		case EDIT_SIGN:
			AlertDialog.Builder signBuilder = new AlertDialog.Builder(this);
			signBuilder.setTitle(getResources().getString(R.string.set_sign));

			signBuilder.setView(signEdit);
			signBuilder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This local sign hides the field of the same name, so the field only
							// changes through setSign.
							String sign = signEdit.getText().toString();
							// Above 45 bytes nothing is saved and only a warning toast appears.
							if(sign.getBytes().length > 45){
								Toast.makeText(
										getApplicationContext(),
										getApplicationContext().getResources().getString(
												R.string.sign_length_warning), 0).show();
							}else{
							dialog.dismiss();
							hideSoftInput(signEdit);
							String newsign = signEdit.getText().toString();
							String oldsigne = tv_sign.getText().toString();
							if (!oldsigne.equals(newsign)) {
								tv_sign.setText(signEdit.getText().toString());
								String sig = signEdit.getText().toString();
								controller.setSign(newsign);
								// RESULT_OK tells the caller the signature changed.
								setResult(RESULT_OK);
							}

							// A blank signature is still sent if it differs from the label, but
							// the label then shows the placeholder text instead of nothing.
							if ("".equals(newsign.trim()))
								tv_sign.setText(R.string.edit_sign_lable);
							}
						}

					});

			signBuilder.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(signEdit);
						}

					});
			dialog = signBuilder.create();
			break;
		case EDIT_TEL:
			AlertDialog.Builder telBuilder = new AlertDialog.Builder(this);
			telBuilder.setTitle(getResources().getString(
					R.string.set_office_phone));
			telBuilder.setView(telEdit);
			telBuilder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(telEdit);
							// Trimmed before comparing with tel, which onClick set to the trimmed
							// label text, so edits that only add or remove surrounding spaces are
							// ignored.
							String newtel = telEdit.getText().toString()
									.trim();
							if (!tel.equals(newtel)) {
								tv_user_tel.setText(newtel);
								// The office number is passed on through controller.setText.
								controller.setText(newtel);
							}
						}

					});
			telBuilder.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(telEdit);
						}

					});
			dialog = telBuilder.create();
			break;
		case EDIT_HOMETEL:
			AlertDialog.Builder hometelBuilder = new AlertDialog.Builder(this);
			hometelBuilder.setTitle(getResources().getString(
					R.string.set_home_phone));
			hometelBuilder.setView(hometelEdit);
			hometelBuilder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(hometelEdit);
							String newtel = hometelEdit.getText().toString()
									.trim();
							// Compares with tel as onClick refreshed it from the home label just
							// before this dialog opened.
							if (!tel.equals(newtel)) {
								tv_hometel.setText(newtel);
								controller.setHomeTel(newtel);
							}
						}

					});
			hometelBuilder.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(hometelEdit);
						}

					});
			dialog = hometelBuilder.create();

			break;
		case EDIT_EMETEL:

			AlertDialog.Builder emetelBuilder = new AlertDialog.Builder(this);
			emetelBuilder.setTitle(getResources().getString(
					R.string.set_sos_phone));
			emetelBuilder.setView(emetelEdit);
			emetelBuilder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(emetelEdit);
							String newtel = emetelEdit.getText().toString()
									.trim();
							// Same comparison, against tel as onClick loaded it from the emergency
							// label.
							if (!tel.equals(newtel)) {
								tv_emegtel.setText(newtel);
								controller.setEmeTel(newtel);
							}
						}

					});
			emetelBuilder.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(emetelEdit);
						}

					});
			dialog = emetelBuilder.create();

			break;
		case EDIT_EMAIL:
			AlertDialog.Builder emailBuilder = new AlertDialog.Builder(this);
			emailBuilder.setTitle(getResources().getString(R.string.layout_email));
			emailBuilder.setView(emailEdit);
			emailBuilder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(emailEdit);
							String newEmail = emailEdit.getText().toString().trim();
							// Compared against the label text rather than a stored field.
							if (!newEmail.equals(tv_user_email.getText().toString())) {
								tv_user_email.setText(newEmail);
								controller.setEmail(newEmail);
							}
						}

					});
			emailBuilder.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(emailEdit);
						}

					});
			dialog = emailBuilder.create();
			break;
		}
		return dialog;
	}

	/**
	 * 选择头像来源：相册或拍照
	 */
	private void showDialogImage() {
		// Bottom sheet offering gallery, camera or cancel. Before gallery or camera starts, the SD
		// card must be mounted and FileHelper.getSDFreeSize() must be at least 2; otherwise a
		// toast is shown and nothing starts. Every choice closes the sheet.
		mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		mInflate = LayoutInflater.from(this).inflate(
				R.layout.dialog_uploadpictures, null);// 汽泡LAYOUT
		canceltext = (TextView) mInflate.findViewById(R.id.canceltext);
		selectImage = (TextView) mInflate.findViewById(R.id.selectImage);
		photographimage = (TextView) mInflate.findViewById(R.id.photograph);
		selectImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!FileHelper.isSDCardMounted()) {
					displayToastLong("SD卡未准备");
				}else {
					if (FileHelper.getSDFreeSize() < 2) {
						displayToastLong("SD卡空间不足");
					}else{
						Intent intent =
						new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 1; onActivityResult crops the picked image's Uri.
						startActivityForResult(intent, 1);
					}
				}
				mDialog.dismiss();
			}
		});
		photographimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!FileHelper.isSDCardMounted()) {
					displayToastLong("SD卡未准备");
				} else {
					if (FileHelper.getSDFreeSize() < 2) {
						displayToastLong("SD卡空间不足");
					}else{
						// The camera writes to this fixed external-storage path, and request 2 in
						// onActivityResult rebuilds the same path to crop it, so the two must
						// match.
						String imageFilePath = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/mypicture.jpg"; // 存放照相后照片的所在路径
						File imageFile = new File(imageFilePath);
						Uri imageFileUri = Uri.fromFile(imageFile); // 指定存放照相后的图片
						Intent i = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE); // 照相
						// "output" is the key behind MediaStore.EXTRA_OUTPUT, so the full photo
						// goes to the file rather than into the result intent.
						i.putExtra("output", imageFileUri);
						startActivityForResult(i, 2);
	
					}
				}
				mDialog.dismiss();
			}
		});
		canceltext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(mInflate);

		// 设置弹出位置
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 获取手机的分辨率
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Anchors the sheet to the bottom of the screen, 20 pixels up, at the full display width.
		lp.y = 20;
		lp.width = d.getWidth(); // 设置宽度
		dialogWindow.setAttributes(lp);
		mDialog.show();

	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case EDIT_SEX:
			AlertDialog ad = (AlertDialog) dialog;
			// Checks the sex index last given to setSex; without this the cached dialog would keep
			// whatever was checked before.
			ad.getListView().setItemChecked(sex, true);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extras;// 照相的数据
		// Cancelled or failed results are ignored, so dismissing the picker, camera or crop leaves
		// the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: //相册选择
				Uri uri = intent.getData();
				imageCrop(uri);
				break;
			case 2: // 拍照的时候执行这个语句拍好照片后就会到保存照片的指定路径在指定路径中去取一个
				Uri uri2 = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/mypicture.jpg"));
				imageCrop(uri2);
				break;
			case 3: //获取裁剪后的图像
				// The crop puts the bitmap in the "data" extra because imageCrop sets return-data.
				// The bitmap is written under the user's id, and the returned name is passed to
				// updateAlbum.
				extras = intent.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					String localAlbum = FileHelper.writeUserAlbum(""
							+ userid, photo);
					Log.i("ln", "头像上传本地路径：" + localAlbum);
					updateAlbum(localAlbum);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * @param albumPath 本地头像文件名，空串表示删除头像
	 */
	public void updateAlbum(String albumPath){
		// Opens a progress dialog that cannot be cancelled and arms a new waiter and handler
		// before any service call, so a result from mCallback or the upload listener finds
		// timeoutThread and settingHandler already set. An empty albumPath asks the service to
		// clear the avatar with info type 15; otherwise the file is uploaded first.
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.setting_album),
						false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, this,
				controller);
		if("".equals(albumPath)){//albumPath是空值代表删除头像
			try {
				// A RemoteException here is dropped, and the waiter then reports failure after its
				// 30-second timeout.
				iCommunicationService.editUserInfo(15, "");
			} catch (RemoteException e1) {
			}
		}else {
			// albumPath is a file name relative to FileHelper.ecloud_album.
			String localAlbumFile = FileHelper.ecloud_album + albumPath;
			AlbumUpLoad fileupload = null;
			fileupload = new AlbumUpLoad(
					new AlbumUpLoad.UploadListener() {
						public void onTransferred(int num) {

						}

						public void onCancel() {

						}

						// Upload success alone does not finish the edit. The service's answer to
						// editUserInfo(15, …) arrives through mCallback.onSuccess, which then
						// notifies timeoutThread.
						public void onSuccess(String result) {
							Log.i("AlbumUpload", result);
							try {
								long stime = (long) (System
										.currentTimeMillis() / 1000);
								// The value sent with type 15 is the current time in whole
								// seconds, taken after the upload finishes, so it can differ from
								// the time passed to upload.
								iCommunicationService.editUserInfo(15,
										"" + stime);
							} catch (RemoteException e) {
							}

						}

						public void onError() {
							Log.i("AlbumUpload", "失败");
							timeoutThread.notifySetting(EDITE_FAILE);
						}

					}, UserInfoActivity.this);
			// The upload gets the user id, the time in seconds and the CRC8 of the id and time
			// strings joined; for example, id 42 and time 123456 give the input string "42123456".
			String time = "" + System.currentTimeMillis() / 1000;
			String crc = controller.getmUserid() + time;
			fileupload.upload(controller.getmUserid() + "", time,
					CRC8.getCrc8(crc), localAlbumFile);
		}
	}
	
	
	@Override
	protected void back() {
		// Reports RESULT_OK only if the controller says an edit was made.
		if (controller.isEdit()) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	private void hideSoftInput(View view) {
		// The window token comes from the edit box passed in.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void imageCrop(Uri uri) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 4);
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException anf) {
			System.out.println("不支持裁剪");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, sets RESULT_OK before the default handling.
		setResult(RESULT_OK);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setAlbum(final Bitmap drawable) {
		// Posts to the UI thread, so the controller may deliver the avatar from a background
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				iv_user_logo.setImageBitmap(drawable);
			}
		});

	}

	@Override
	public void setUserName(String username) {
		tv_nick.setText(username);
	}

	/**
	 * Current sex index, read by onPrepareDialog to check the right item.
	 */
	private int sex = 0;

	@Override
	public void setSex(int sex) {
		this.sex = sex;
		// An index outside the labels array throws and is swallowed; the index is still stored,
		// but the label stays as it was.
		try {
			String[] sexSelect = getResources().getStringArray(
					R.array.arrays_userinfo_sex);
			tv_user_sex.setText(sexSelect[sex]);
		} catch (Exception e) {

		}
	}

	@Override
	public void setPhone(String phone) {
		tv_user_phone.setText(phone);
	}

	@Override
	public void setEmail(String Email) {
		tv_user_email.setText(Email);
	}

	@Override
	public void setDept(String deptname) {
		tv_user_dept.setText(deptname);
	}

	@Override
	public void setPosition(String position) {
		tv_user_pos.setText(position);
	}

	@Override
	public void setUserCode(String usercode) {
		tv_user_code.setText(usercode);
		// The same code is shown in a second label.
		tv_user_code_true.setText(usercode + "");
	}

	@Override
	public void setTel(String tel) {
		tv_user_tel.setText(tel);
	}

	@Override
	public void setSign(String sign) {
		// Null or blank input is ignored, leaving both the label and the field as they were.
		if (sign != null && !"".equals(sign.trim())) {
			tv_sign.setText(sign.trim());
			this.sign = sign;
		}
	}

	@Override
	public void setHomeTel(String hometel) {
		tv_hometel.setText(hometel);
	}

	@Override
	public void setEmeTel(String emetel) {
		tv_emegtel.setText(emetel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the cropped bitmap's pixels; the controller is then destroyed and cleared.
		if (photo != null) {
			photo.recycle();
		}
		controller.destroy();
		controller = null;

		// 解除绑定
		try {
			// Skipped if the service never connected; unbinding runs either way.
			if (iCommunicationService != null) {
				iCommunicationService.unregisterUserSetting(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
	}

	@Override
	public void onClick(View v) {
		// Routes taps from the views registered in init; both settings controls open the same
		// screen.
		int viewid = v.getId();
		if (viewid == R.id.setting_rl) {
			Intent intent = new Intent(this, SettingActivityNew.class);
			startActivity(intent);
		} else if (viewid == R.id.new_settings) {
			Intent intent = new Intent(this, SettingActivityNew.class);
			startActivity(intent);
		} else if (viewid == R.id.iv_user_logo) {
			// Tapping the picture views it, while tapping the surrounding edit area opens the
			// change sheet.
			controller.viewAlbum();
		} else if (viewid == R.id.user_sex_select_layout) {
			showDialog(EDIT_SEX);
		} else if (viewid == R.id.user_phone_edit_layout) {
			// Prefills from the label and puts the cursor at the end before the cached dialog
			// reopens.
			phoneEdit.setText(tv_user_phone.getText());
			phoneEdit.setSelection(tv_user_phone.length());
			showDialog(EDIT_PHONE);
		} else if (viewid == R.id.user_logo_edit_div) {
			showDialog(EDIT_ALBUM);
		} else if (viewid == R.id.tv_sign) {
			signEdit.setText(sign.trim());
			signEdit.setSelection(sign.trim().length());
			showDialog(EDIT_SIGN);
		} else if (viewid == R.id.tel_layout) {
			// tel is set here for each of the three phone dialogs and read back by their OK
			// handlers.
			tel = tv_user_tel.getText().toString().trim();
			telEdit.setText(tel);
			telEdit.setSelection(tel.trim().length());
			showDialog(EDIT_TEL);
		} else if (viewid == R.id.hometel_layout) {
			tel = tv_hometel.getText().toString().trim();
			hometelEdit.setText(tel);
			hometelEdit.setSelection(tel.trim().length());
			showDialog(EDIT_HOMETEL);
		} else if (viewid == R.id.emegtel_layout) {
			tel = tv_emegtel.getText().toString().trim();
			emetelEdit.setText(tel);
			emetelEdit.setSelection(tel.trim().length());
			showDialog(EDIT_EMETEL);
		}

	}

	/**
	 * Takes a View so it can serve as a click handler; prefills the email box from the label
	 * before opening the dialog.
	 */
	public void email_edit(View view) {
		emailEdit.setText(tv_user_email.getText().toString());
		emailEdit.setSelection(emailEdit.length());
		showDialog(EDIT_EMAIL);
	}

	@Override
	public void setAlbumRes(int resid) {
		iv_user_logo.setImageResource(resid);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * Static, and holds only the dialog, context and controller it is given. It is created on the
	 * thread that runs updateAlbum, so the waiter's single message is handled there.
	 */
	static class SettingHandler extends Handler {

		private ProgressDialog progressDialog;

		private Context context;

		private UserEditController controller;

		public SettingHandler(ProgressDialog dialog, Context context,
				UserEditController controller) {
			progressDialog = dialog;
			this.context = context;
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog closes on every outcome, and failure and timeout share one
			// toast.
			progressDialog.dismiss();
			if (msg.what != EDITE_COMPLETED) {
				Toast.makeText(context, "个人信息设置失败", 0).show();
			} else {
				// On success the controller reloads the user so the screen shows the new data.
				controller.refreshUser();
			}
		}
	}
}
