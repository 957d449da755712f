/*
 * Runs the general settings screen: font and font-size pickers, links to the chat background,
 * language and chat record screens, a message sync toggle, an in-call audio toggle, a contact
 * refresh and a WebView cache wipe. Font choices are written as indexes into app.getConfigInfo()
 * and saved through OrganizationDAO.saveConfigInfo when the activity is destroyed. The sync toggle
 * is sent through MoreController, and setMessageSyncMode receives the outcome; only then is the
 * value saved per user in SharedPreferences. The in-call audio flag is saved at once. onDestroy
 * also unregisters and destroys the controller.
 */
package com.calsalia.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.controller.MoreController;
import com.calsalia.ecloud.ec.activity.adapter.SelectListAdapter;
import com.calsalia.ecloud.ec.activity.adapter.holder.SelectItemHolder;
import com.calsalia.ecloud.im.activity.ChatRecordActivity;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.ui.MoreScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends BaseActivity implements MoreScreen,View.OnClickListener{
	public static final String TAG = "CommonActivity";
	private RelativeLayout font_size_layout,font_layout,chat_bg_layout,language_bg_layout,chatRecordLayout,refreshContactLayout;
	private RelativeLayout clearWebViewCache;
	private TextView fontSize,font;
	/**
	 * Holds this activity so the font pickers can build their dialogs.
	 */
	private Context context;
	private String [] fontArray,fontSizeArray;
	private SharedPreferences mPrefs;
	private ToggleButton mTB_Sync_Smg;
	private ToggleButton mTB_Audio_incall;
	private MoreController moreController;
	/**
	 * The last requested sync value, "1" or "0". It is set on each toggle click before the
	 * controller call, so setMessageSyncMode can tell which state was asked for.
	 */
	private String syncValue;
	private ECloudApp app = ECloudApp.i();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.wanxin_setting);
		context = this;
		initView();
		initData();
	}
	
	private void initView() {
		font_size_layout = (RelativeLayout)findViewById(R.id.font_size_layout);
		font_size_layout.setOnClickListener(this);
		font_layout = (RelativeLayout)findViewById(R.id.font_layout);
		font_layout.setOnClickListener(this);
		chat_bg_layout = (RelativeLayout)findViewById(R.id.chat_bg_layout);
		chat_bg_layout.setOnClickListener(this);
		language_bg_layout = (RelativeLayout)findViewById(R.id.language_bg_layout);
		language_bg_layout.setOnClickListener(this);
		chatRecordLayout = (RelativeLayout) findViewById(R.id.setting_chat_record);
		chatRecordLayout.setOnClickListener(this);
		clearWebViewCache = (RelativeLayout)findViewById(R.id.setting_clear_web_view_cache);
		clearWebViewCache.setOnClickListener(this);
		refreshContactLayout = (RelativeLayout)findViewById(R.id.setting_refresh_contact);
		refreshContactLayout.setOnClickListener(this);

			mTB_Sync_Smg = (ToggleButton) findViewById(R.id.tb_setting_sync_msg);
			mTB_Audio_incall = (ToggleButton) findViewById(R.id.tb_setting_audio_incall);
			mTB_Sync_Smg.setOnClickListener(this);
			mTB_Audio_incall.setOnClickListener(this);
			fontSize = (TextView)findViewById(R.id.font_size_set);
			font = (TextView)findViewById(R.id.font_set);
			mPrefs = getSharedPreferences(getResources().getString(R.string.packagename),MODE_PRIVATE);
			// Created here; onDestroy unregisters its receiver and destroys it.
			moreController = new MoreController(this,this,true);
			fontArray = getResources().getStringArray(R.array.setting_font);
			fontSizeArray = getResources().getStringArray(R.array.setting_font_size);
		// When the screen is started with a "wangxin" extra, the language entry is hidden.
		if (getIntent().hasExtra("wangxin")) {
			language_bg_layout.setVisibility(View.GONE);
		}
	}

	private void initData() {
			boolean audioIncall = mPrefs.getBoolean("audioincall", false);
			 
			// Sync mode is stored per user under the user id plus "syncvalue". A value of 1 checks
			// the toggle; any other value, including the default 0, leaves it unchecked.
			int syncValue = mPrefs.getInt(userid + "syncvalue", 0);
			if (syncValue == 1) {
				mTB_Sync_Smg.setChecked(true);
			}else {
				mTB_Sync_Smg.setChecked(false);
			}
			mTB_Audio_incall.setChecked(audioIncall);
			// The config font indexes select labels from the string arrays, so they must lie
			// within the arrays' bounds.
			fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
			font.setText(fontArray[app.getConfigInfo().getFont()]);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.font_size_layout:
			showFontSizeDialog();
			break;
		case R.id.font_layout:
			showFontDialog();
			break;
		case R.id.chat_bg_layout:
			starteCloudActivity(ChatSettingActivity.class);
			break;
		case R.id.language_bg_layout:
			starteCloudActivity(LanguageSettingActivity.class);
			break;
		case R.id.tb_setting_sync_msg://消息同步
			ToggleButton toggleButton = (ToggleButton) v;
			// The toggle has already flipped when this runs. Its new state is sent to the
			// controller and kept in syncValue for the result callback.
			if (toggleButton.isChecked()) {
				syncValue = "1";
				moreController.setSync("1");
			}else {
				syncValue = "0";
				moreController.setSync("0");
			}
			break;
		case R.id.tb_setting_audio_incall:
			ToggleButton toggleButton2 = (ToggleButton) v;
			if (toggleButton2.isChecked()) {
				// Saved at once, under a key that is not per user.
				mPrefs.edit().putBoolean("audioincall", true).commit();
			}else {
				mPrefs.edit().putBoolean("audioincall", false).commit();
			}
			break;
		case R.id.setting_chat_record:
			starteCloudActivity(ChatRecordActivity.class);
			break;
		case R.id.setting_refresh_contact://刷新联系人库
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// On a mobile connection the dialog shows a separate non-Wi-Fi message; in every case
			// the refresh starts only after the user confirms.
			if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
				builder.setMessage(getResources().getString(R.string.confirm_refresh_contact_not_wifi));
			}else {
				builder.setMessage(getResources().getString(R.string.confirm_refresh_contact));
			}
			builder.setPositiveButton(getResources().getString(R.string.refresh_contact_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					moreController.refreshContacts();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), null);
			builder.show();
			break;
		case R.id.setting_clear_web_view_cache://清除webview的缓存
			AlertDialog.Builder clearcache_builder = new AlertDialog.Builder(this);
			clearcache_builder.setTitle(getResources().getString(R.string.txt_setting_clear_web_view_cache));
			clearcache_builder.setMessage(getResources().getString(R.string.txt_setting_confirm_clear_web_view_cache));
			clearcache_builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					clearWebViewCache();
				}
			});
			clearcache_builder.setNegativeButton(getResources().getString(R.string.cancel), null);
			clearcache_builder.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public Object getUiScreen() {
		return null;
	}	

	@Override
	public void setMessageSyncMode(int result) {
		// A result of 0 counts as success: the requested value is saved per user and the toggle is
		// shown in that state. Any other result sets the toggle to the opposite of the request,
		// e.g. a failed request for "1" unchecks it, which undoes the flip from the click.
		if (result == 0) {
			if (syncValue.equals("1")) {
				mPrefs.edit().putInt(userid+"syncvalue", 1).commit();
				mTB_Sync_Smg.setChecked(true);
			}else if (syncValue.equals("0")) {
				mPrefs.edit().putInt(userid+"syncvalue", 0).commit();
				mTB_Sync_Smg.setChecked(false);
			}
		}else {
			if (syncValue.equals("1")) {
				mTB_Sync_Smg.setChecked(false);
			}else if (syncValue.equals("0")) {
				mTB_Sync_Smg.setChecked(true);
			}
		}
	}

	//显示字体大小的dialog
	public void showFontSizeDialog(){
		//设置弹出窗口
		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		// Builds a centred, cancelable list dialog; it is shown before its title and list are
		// filled in.
		final Dialog dialog = new Dialog(context,R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		((TextView)viewDialog.findViewById(R.id.dialog_title)).setText(R.string.wanxin_setting_font_size);
		ListView lv = (ListView)viewDialog.findViewById(R.id.dialog_content_listview);
		List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
		SelectListAdapter dialogAdapter = new SelectListAdapter(this,listData);
		// One unselected row is added per font-size label, then the current config index is
		// marked; e.g. index 2 highlights the third label.
		for (String name:fontSizeArray){
			listData.add(new SelectItemHolder(name, false));
		}
		
		int index = app.getConfigInfo().getFontSize();
		listData.get(index).setSelected(true);
		lv.setAdapter(dialogAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped position becomes the new font-size index in the config; it is saved
				// when onDestroy saves the config.
				app.getConfigInfo().setFontSize(position);
				fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
				dialog.dismiss();
			}
		});
	}

	/**
	 * The same dialog as showFontSizeDialog, but built over the font names and the config font
	 * index.
	 */
	public void showFontDialog(){
		//设置弹出窗口
		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final  Dialog dialog = new Dialog(context,R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		((TextView)viewDialog.findViewById(R.id.dialog_title)).setText(R.string.wanxin_setting_font);
		ListView lv = (ListView)viewDialog.findViewById(R.id.dialog_content_listview);
		List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
		SelectListAdapter dialogAdapter = new SelectListAdapter(this,listData);
		for (String name:fontArray){
			listData.add(new SelectItemHolder(name, false));
		}
		
		int index = app.getConfigInfo().getFont();
		listData.get(index).setSelected(true);
		lv.setAdapter(dialogAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The label is read back from the config after the write, so the label and the
				// stored index always agree.
				app.getConfigInfo().setFont(position);
				font.setText(fontArray[app.getConfigInfo().getFont()]);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Clears WebView data in three steps: it deletes the two WebView databases, removes all
	 * cookies and syncs the cookie store, then deletes the app's private "cache" directory tree.
	 * The toast and the needReloadWebView flag are set only when that directory exists.
	 */
	public void clearWebViewCache() {
		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		}catch (Exception exp) {
			exp.printStackTrace();
		}
		// CookieSyncManager has to be created before getInstance is used for the sync below.
		CookieSyncManager.createInstance(ECloudApp.i());
		android.webkit.CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		
		// getDir returns the app-private directory for the name "cache", creating it if needed.
		File appCacheDir = new File(getDir("cache", Context.MODE_PRIVATE).getPath());
		Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
			Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
			
			ECloudApp.i().needReloadWebView = true;
		}
	}
	
	/**递归删除文件或文件夹*/
	public void deleteFile(File file){
		// Files are deleted directly. Directories are emptied recursively first, because
		// File.delete only removes empty directories. A missing path is only logged.
		if(file.exists()){		    
		    if(file.isFile()){
		        file.delete();
		    }else if(file.isDirectory()){
		        File files[] = file.listFiles();
		        for(int i=0;i<files.length;i++){
		         deleteFile(files[i]);
		        }
		    }
		    file.delete();
		}else{
			Log.e(TAG, "delete file no exists " +  file.getAbsolutePath());
		}
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the config, including any font and font-size choices made here, under the
		// logged-in user id, then releases the controller.
		OrganizationDAO dao = OrganizationDAO.getInstance();
		dao.saveConfigInfo(app.getLoginInfo().getUserid());
		moreController.unRegisterReceiver();
		moreController.destroy();
	}
}
