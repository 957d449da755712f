/*
 * Lets the user choose the chat background from bundled images, a gallery picture or a new camera
 * photo, and keeps the result in the static drawable that getChatBackground hands out. Clicks
 * start one of three activities for a result. Gallery and camera results are first turned into a
 * file path and sent to ChatBgPictureActivity, whose confirmed "path" comes back under the fourth
 * request code. Bundled and confirmed choices are written to the app's private SharedPreferences
 * under the user id followed by "chat_bg". Because defaultChatBg is static, the chosen drawable
 * outlives this screen and is shared with every caller of getChatBackground.
 */
package com.calsalia.ecloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsalia.ecloud.im.activity.ChatBgPictureActivity;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "ChatSettingActivity";
	private RelativeLayout default_bg_layout, album_bg_layout, photo_bg_layout;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct.
	 */
	private final int CHAT_BG_DEFAULT = 1;
	private final int CHAT_BG_ALBUM = 2;
	private final int CHAT_BG_PHOTO = 3;
	private final int CHAT_BG_CONFIRM = 4;
	/**
	 * Fixed folder segment in the camera output path; onClick and onActivityResult both build the
	 * same path from it, so the two must stay in step.
	 */
	private String chatid = "chat_backgroud_img";
	/**
	 * Shared by all instances and the static helpers; while it is null, getChatBackground falls
	 * back to the bundled default.
	 */
	private static Drawable defaultChatBg = null;
	private String customChatBGFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.wanxin_setting_chat_bg));
		initView();
	}

	private void initView() {
		default_bg_layout = (RelativeLayout) findViewById(R.id.default_bg_layout);
		default_bg_layout.setOnClickListener(this);

		album_bg_layout = (RelativeLayout) findViewById(R.id.album_bg_layout);
		album_bg_layout.setOnClickListener(this);

		photo_bg_layout = (RelativeLayout) findViewById(R.id.photo_bg_layout);
		photo_bg_layout.setOnClickListener(this);

		// A non-empty config value goes through setChatBackground, so the shared drawable matches
		// the stored choice as soon as the screen opens.
		customChatBGFile = app.getConfigInfo().getBackground();
		// An empty stored background means the bundled default; any other value names a bundled
		// background or is decoded as an image file path.
		boolean is_default_bg = (customChatBGFile.length() == 0) ? true : false;
		if (is_default_bg) {
			defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
		}else {
			if (customChatBGFile.equals("")) {
				defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
			}else {
				setChatBackground(customChatBGFile);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_bg_layout:
			// A gallery pick needs mounted external storage and FileHelper.getSDFreeSize() of at
			// least 2; otherwise a toast explains and nothing starts.
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
			} else if (FileHelper.getSDFreeSize() < 2) {
				displayToastLong("SD卡空间不足");
			} else {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, CHAT_BG_ALBUM);
			}
			break;
		case R.id.photo_bg_layout:
			
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
			} else if (FileHelper.getSDFreeSize() < 2) {
				displayToastLong("SD卡空间不足");
			} else {
				// The camera writes straight to this file through EXTRA_OUTPUT, so the directory
				// is created first. For usercode "u1" the file is ecloud_root +
				// "/u1/chat_backgroud_img/images//mypicture.jpg", and the result handler rebuilds
				// exactly this string.
				String imageFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/";
				File imageTempFile = new File(imageFilePath);
				if (!imageTempFile.exists()) {
					imageTempFile.mkdirs();
				}

				imageFilePath = imageFilePath + "/mypicture.jpg";
				imageTempFile = new File(imageFilePath);
				Uri imageFileUri = Uri.fromFile(imageTempFile);

				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				startActivityForResult(i, CHAT_BG_PHOTO);
			}
			break;
		case R.id.default_bg_layout:
			// Bundled backgrounds are picked in ChatBgSelectActivity; the result handler reads the
			// choice back from the app config, not from the returned intent.
			Intent intent_bg = new Intent(this, ChatBgSelectActivity.class);
			startActivityForResult(intent_bg, CHAT_BG_DEFAULT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed picker returns here, so the stored background and the shared
		// drawable stay unchanged.
		if (resultCode != RESULT_OK)
			return;
		SharedPreferences.Editor editor = getSharedPreferences(app.getResources().getString(R.string.packagename),Context.MODE_PRIVATE).edit();
		switch (requestCode) {
		case CHAT_BG_DEFAULT:
			// An empty config background is saved as "chat_bg_default", which setChatBackground
			// also maps to the bundled default, so this path never saves an empty value.
			boolean is_default_bg = (app.getConfigInfo().getBackground().length() == 0) ? true : false;
			if (is_default_bg) {
				defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
				customChatBGFile = "chat_bg_default";
			} else {
				
				customChatBGFile = app.getConfigInfo().getBackground();
				if (customChatBGFile.equals("") || customChatBGFile.equals("chat_bg_default")) {
					defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
				} else if (customChatBGFile.equals("chat_bg_default1")) {
					defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default1);
				} else if (customChatBGFile.equals("chat_bg_default2")) {
					defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default2);
				} else {
					// Any value other than the three bundled names is taken as an image file path
					// and decoded through ImageUtil.getSmallBitmap.
					Bitmap tmpBitmap = ImageUtil.getSmallBitmap(customChatBGFile);
					defaultChatBg = new BitmapDrawable(tmpBitmap);
				}
				
			}
			// The key is per user: the user id followed by "chat_bg", e.g. "42chat_bg".
			editor.putString(app.getLoginInfo().getUserid()+ "chat_bg", customChatBGFile);
			System.out.println("bg:" + customChatBGFile);
			editor.commit();
			break;
		case CHAT_BG_ALBUM:
			String photoPath = "";
			Uri selectedImage = intent.getData();
			if ("file".equals(selectedImage.getScheme())){
				String p = selectedImage.toString();
				photoPath = p.substring(p.indexOf("file://")+"file://".length());
			}else if ("content".equals(selectedImage.getScheme())){
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					photoPath = cursor.getString(columnIndex);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			// Only a non-empty path goes on to the confirmation screen; an empty one is logged
			// with the URI and reported by a toast.
			if (!TextUtils.isEmpty(photoPath)) {
				Intent take_intent = new Intent(this, ChatBgPictureActivity.class);
				take_intent.putExtra("photo_path", photoPath);
				startActivityForResult(take_intent, CHAT_BG_CONFIRM);
			}else {
				DBLog.writeLoseMesage(getTAG()+" selectedImage.getScheme():"+selectedImage.getScheme()+",selectedImage:"+selectedImage.toString());
				Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case CHAT_BG_PHOTO:
			// This must be the same file that onClick handed to the camera.
			File img_file = new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/"+ "/mypicture.jpg");
			Uri imageUri = Uri.fromFile(img_file);
			photoPath = imageUri.getPath();
			if (!TextUtils.isEmpty(photoPath)) {
				Intent take_intent = new Intent(this, ChatBgPictureActivity.class);
				take_intent.putExtra("photo_path", photoPath);
				startActivityForResult(take_intent, CHAT_BG_CONFIRM);
			}else {
				Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case CHAT_BG_CONFIRM:
			// The confirmation screen returns the final file path. It becomes the config
			// background and, once decoded, the shared drawable, and it is saved under the same
			// per-user key as bundled choices.
			String path = intent.getStringExtra("path");
			
			app.getConfigInfo().setBackground(path);
			Bitmap bitmap = ImageUtil.getSmallBitmap(path);
			defaultChatBg = new BitmapDrawable(bitmap);
			editor.putString(app.getLoginInfo().getUserid() + "chat_bg", path);
			editor.commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	/**
	 * Loads the bundled default on first use when nothing has been assigned yet in this process.
	 */
	public static Drawable getChatBackground(){
		if (defaultChatBg == null) {
			defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
		}
		
		return defaultChatBg;
		
	}
	
	/**
	 * Maps a stored value to a drawable: empty or "chat_bg_default", and the two numbered names,
	 * pick bundled resources, and anything else is decoded as a file path. The result replaces the
	 * shared drawable.
	 */
	public static void setChatBackground(String customChatBGFile){
		if (customChatBGFile.equals("") || customChatBGFile.equals("chat_bg_default")) {
			defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
		} else if (customChatBGFile.equals("chat_bg_default1")) {
			defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default1);
		} else if (customChatBGFile.equals("chat_bg_default2")) {
			defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default2);
		} else {
			Bitmap tmpBitmap = ImageUtil.getSmallBitmap(customChatBGFile);
			defaultChatBg = new BitmapDrawable(tmpBitmap);
		}
		
	}
}
