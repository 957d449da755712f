/*
 * Lets the user choose a chat to forward content to, then hands that content to ChatActivity. The
 * content arrives as a batch of messages, a batch of file maps, single-item extras, or a shared
 * file path in the intent data. A shared path also enables uploading the file to cloud storage.
 * onCreate reads the inputs and starts LoadChatTask, which fills the recent-chat list. Tapping a
 * chat, or choosing one in ContactSelectActivity, opens a confirm dialog that builds the
 * ChatActivity intent. A cloud upload runs on a YunOperator thread; if authorization is needed,
 * the broadcast receiver restarts the upload, and the listener callbacks report the outcome on the
 * UI thread.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.LoginActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.ChatListView;
import com.calsalia.ecloud.im.activity.adapter.ForwardAdapter;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.model.ChatModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.BitmapUtil;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.DensityUtil;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.YunOperatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息转发activity
 * 
 *
 */

public class ForwardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, YunOperatorUtil.YunOperatorListener
{
	public final static String TAG="ForwardActivity";
	private FrameLayout newChatView, saveToCloud;
	private ChatListView forwardView;
	private List<ChatModel> listData= new ArrayList<ChatModel>();
	private ForwardAdapter forwardAdapter;
	/**
	 * Single-item forward data: value is the content or a local file path, read from extras or
	 * replaced by a shared file path in onCreate.
	 */
	private String value,name,url;
	private int filesize,contentType;
	private ImageView backimage;
	private ArrayList<ChatContentModel> forwardList; // 上个页面传递过来的列表.进行批量消息转发用.
	/**
	 * File maps from the "batch_forward" extra; when that extra is present, the single-item fields
	 * are not read from the intent.
	 */
	private ArrayList<HashMap<String, Object>> batch_files=null;
	
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preferences file holds the "started" flag and a pending "sharePath" kept across the
		// login redirect.
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.packagename), 0);
		String p=getIntent().getDataString();
		p=Uri.decode(p);
		if(!TextUtils.isEmpty(p)){
			boolean mStarted=settings.getBoolean("started", false);
			// Blanks the intent data once the path is read, so later reads of this intent's data
			// string no longer return it.
			getIntent().setData(Uri.parse(""));
			if(!mStarted){
				settings.edit().putString("sharePath", p).commit();
				Intent it=new Intent(ForwardActivity.this,LoginActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		} else {
			// With no data in the intent, a path stored by an earlier launch is used once and then
			// removed.
			if(!TextUtils.isEmpty(settings.getString("sharePath", ""))){
				p=settings.getString("sharePath", "");
				settings.edit().remove("sharePath").commit();
			}
		}
		
		setContentView(R.layout.im_forward);
		
		contentType=getIntent().getIntExtra("contentType", 0);
		
		if(getIntent().hasExtra("msgs_batch_forward")){ // 存在即是批量转发
			forwardList=(ArrayList<ChatContentModel>) getIntent().getSerializableExtra("msgs_batch_forward");
		}
		
		if(getIntent().hasExtra("batch_forward")){
			batch_files=(ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("batch_forward");
		}
		else
		{
			value=getIntent().getStringExtra("value");
			filesize=getIntent().getIntExtra("filesize", 0);
			name=getIntent().getStringExtra("name");
			url=getIntent().getStringExtra("url");
		}
		initHeader();
		initView();
		
		// A shared path that resolves inside this app's own data directory is dropped, so such a
		// file is never forwarded or uploaded.
		if(!TextUtils.isEmpty(p) && isInAppDataDir(stripFileScheme(p)))
		{
			p=null;
		}
		
		// Shared file: contentType becomes 4 and value the path without its scheme; File.length
		// gives 0 if the file is missing.
		if(!TextUtils.isEmpty(p))
		{
			contentType=4;
			value=stripFileScheme(p);
			File tempFile = new File(value);
			filesize=(int) tempFile.length();
			name=tempFile.getName();
			url="";
			// yunUtil is created only here, the only branch where the save-to-cloud entry is made
			// visible.
			yunUtil = new YunOperatorUtil(this);
			saveToCloud.setVisibility(View.VISIBLE);
		}else {
			saveToCloud.setVisibility(View.GONE);
		}
		
		// Registered here and unregistered in onDestroy; onReceive checks the same action string
		// again.
		registerReceiver(yunOauthBroadCast, new IntentFilter("com.wanda.ecloud.im.yunoauth"));
		// Loads recent chats off the main thread; onPostExecute replaces the list contents.
		new LoadChatTask().execute(userid);
	}

	private String stripFileScheme(String p)
	{
		int i = p.indexOf("file://");
		return i < 0 ? p : p.substring(i + "file://".length());
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the prefix test. Appending the separator
	 * stops a sibling such as "/d/app2" from matching "/d/app". An IOException counts as inside.
	 */
	private boolean isInAppDataDir(String path)
	{
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	
	/**
	 * Must run before the shared-path branch in onCreate, which uses saveToCloud.
	 */
	private void initView()
	{
		setTopTitle(getResources().getString(R.string.select));
		hiddenFunctionButton();
		
		newChatView= (FrameLayout) findViewById(R.id.new_chat_view);
		newChatView.setOnClickListener(this);
		
		saveToCloud=(FrameLayout) findViewById(R.id.save_to_cloud);
		saveToCloud.setOnClickListener(this);
		
		forwardView = (ChatListView) findViewById(R.id.forward_list_view);
		forwardAdapter=new ForwardAdapter(this, listData);
		forwardView.setAdapter(forwardAdapter);
		forwardView.setOnItemClickListener(this);	
		
	}
	
	@Override
	protected String getTAG() 
	{
		return TAG;
	}
	
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.new_chat_view)
		{
			Intent intent = new Intent(this, ContactSelectActivity.class);
			intent.putExtra("chattype",-1);// 1-group,0-user
			intent.putExtra("origin", 2);
			intent.putExtra("value", "");
			startActivityForResult(intent, 0);
		}
		else if (id == R.id.save_to_cloud)
		{
			// Uploads the current file with operator type 0 on a new thread; the non-cancelable
			// progress dialog stays up until a listener callback dismisses it.
			ChatContentModel model = new ChatContentModel();
			model.setAttachment(value);
			model.setAttachmentName(name);
			
			app.setBackName("ForwardActivity");
			progressDialog=ProgressDialog.show(this, null, getResources().getString(R.string.uploading), true, false);
			new YunOperator("", 0, model).start(); // 上传	
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is handled, and its data is then read without a null check.
		if (resultCode == RESULT_OK)
		{
			int chattype=data.getIntExtra("chattype", 0);
			String chatid=data.getStringExtra("chatid");
			String subject=data.getStringExtra("subject");
			ChatModel model=new ChatModel();
			model.setSubject(subject);
			model.setChatid(chatid);
			// With no subject returned, the name comes from the chat's member names, minus their
			// last character.
			if(TextUtils.isEmpty(subject))
			{
				//当返回的数据只有chatid时处理
				subject=ChatDAO.getInstance().getChatMemberName(chatid);
				if(!TextUtils.isEmpty(subject))
					model.setSubject(subject.substring(0,subject.length()-1));
			}
			model.setChattype(chattype);
			showForwardDialog(model);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ChatModel model = listData.get(position);
		showForwardDialog(model);
	}
	/**
	 * Builds the confirm dialog for one target. A group (type 1) gets a composite member icon, or
	 * the default icon when it has no members. A user (type 0) gets an album photo, grayed for
	 * online types 0 and 3 and rounded, or else a status icon chosen by sex. The extra icon shows
	 * for online type 2 or login types 1 and 2.
	 */
	private void showForwardDialog(final ChatModel model)
	{
		final View forwardView = View.inflate(this, R.layout.im_forward_dialog, null);
		forwardView.findViewById(R.id.v_avatar_line).setVisibility(View.GONE);
		final ImageView userIcon=(ImageView) forwardView.findViewById(R.id.iv_user_icon);
		ImageView leaveIcon=(ImageView) forwardView.findViewById(R.id.iv_leave_ico);
		leaveIcon.setVisibility(View.GONE);
		TextView userNameText=(TextView) forwardView.findViewById(R.id.tv_user_name);
		userNameText.setText(model.getSubject());
		if(model.getChattype()==1)
		{
			List<ChatMemberModel> memberlist=ChatDAO.getInstance().loadChatMember(model.getChatid());
			Bitmap groupBitmap=BitmapUtil.createCGroupIcon(memberlist, app, model.getChatid());
			if(groupBitmap!=null){
				userIcon.setImageBitmap(groupBitmap);
			}else{
				if(memberlist.size()==0){
					userIcon.setImageResource(R.drawable.group_default);
				}
			}
		}
		else if(model.getChattype()==0)
		{
			// User chat ids are parsed as int, so a non-numeric id throws NumberFormatException.
			int userid=Integer.parseInt(model.getChatid());
			int logintype=app.getUserLogintype(userid);
			int onlinetype=app.getUserOnLineType(userid);
			Bitmap album=FileHelper.readUserAlbum(userid,90,120, 1);
			if(album!=null)
			{
				if(onlinetype==0||onlinetype==3)
					album=ImageUtil.getGray(album);
				album=ImageUtil.toRoundCorner(album, 10f);
				userIcon.setImageBitmap(album);
			}
			if(album==null)
			{
				int sex=OrganizationDAO.getInstance().getUserSex(model.getChatid());
				int resid=ImageUtil.getUserStatusRes(userid,sex);
				userIcon.setImageResource(resid);
			}
			if(onlinetype==2){
				leaveIcon.setVisibility(View.VISIBLE);
				leaveIcon.setImageResource(R.drawable.state_leave);
			}else if(logintype==1 || logintype==2) {
				leaveIcon.setImageResource(R.drawable.state_phone);
				leaveIcon.setVisibility(View.VISIBLE);
			}
		}
		final AlertDialog builder=new AlertDialog.Builder(this).create();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable());
		// The dialog is shown before its window is sized to 300dp wide and given the custom view.
		builder.show();
		builder.getWindow().setLayout(DensityUtil.dip2px(ForwardActivity.this, 300), ViewGroup.LayoutParams.WRAP_CONTENT); 
		builder.setContentView(forwardView);
		TextView ok=(TextView) forwardView.findViewById(R.id.ok);
		TextView cancel=(TextView) forwardView.findViewById(R.id.cancel);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				builder.dismiss();
				Intent intent = new Intent(ForwardActivity.this, ChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("contentType",contentType);
				intent.putExtra("chatid",model.getChatid());
				intent.putExtra("chattype",model.getChattype());
				intent.putExtra("subject",model.getSubject());
				// Batch messages take priority over batch files, which take priority over
				// single-item extras; a batch field is cleared once it is handed over.
				if (forwardList != null){
					Log.i("ln", "转发界面contentType:"+contentType+" chatid:"+model.getChatid() + " chattype:"+model.getChattype());
					intent.putExtra("msgs_batch_forward", forwardList);
					forwardList = null;
				}else if (batch_files != null) {
					intent.putExtra("batch_forward", batch_files);
					batch_files = null;
				}else
				{
					intent.putExtra("value",value);
					intent.putExtra("filesize",filesize);
					intent.putExtra("name", name);
					intent.putExtra("url", url);
				}
				startActivity(intent);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});
	}
	

	private class LoadChatTask extends AsyncTask<Integer, Void, ArrayList<ChatModel>>
	{
		@Override
		protected ArrayList<ChatModel> doInBackground(Integer... params)
		{
			// This local list shadows the field; rows whose chatid does not pass CheckUser.isUser
			// are dropped, and a non-numeric chatid throws.
			ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
			ArrayList<ChatModel> dataCopy = new ArrayList<ChatModel>();
			ChatDAO.getInstance().loadRecentChat(listData,params[0]);
			/*
			 * 过滤掉T友
			 * */
			for(int i=0;i<listData.size();i++)
			{
				ChatModel chatModel=listData.get(i);
				if(CheckUser.isUser(Long.valueOf(chatModel.getChatid())))
					dataCopy.add(chatModel);
			}
			return dataCopy;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatModel> result)
		{
			// Refills the field in place, since the adapter holds that same list.
			listData.clear();
			listData.addAll(result);
			forwardAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	YunOperatorUtil yunUtil=null;
	/**
	 * 登录云盘操作
	 * */
	private String yunToken="";
	
	
	@Override
	public void onOperatorSuccess(Map<String, String> results) {
		Long file_id = Long.valueOf(results.get("file_id"));
		final String message = name + getResources().getString(R.string.save_cloud_success);
		if (file_id != null) {
			// Listener callbacks may arrive off the UI thread, so the dialog work is posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					showMessageDialog(message);
				}
			});
		} 
	}
	
	private void showMessageDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.custom_hint_notice));
		dialog.setMessage(msg);
		dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onOperatorFail(int type) {
		// Failure type 3 is ignored here; any other type dismisses the progress dialog and shows
		// the failure message.
		int ERR_PERMISSION_DENIED = 3;
		if (type != ERR_PERMISSION_DENIED) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					showMessageDialog(app.getResources().getString(R.string.save_cloud_failed));
				}
			});
		}
	}
	
	/**
	 * 登录接口返回操作
	 * 
	 * */
	private BroadcastReceiver yunOauthBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After authorization, rebuilds the model from the current value and name, then
			// uploads with type 2, which skips the token check.
			if (intent != null && intent.getAction().equals("com.wanda.ecloud.im.yunoauth")) {
				ChatContentModel model = new ChatContentModel();
				model.setAttachment(value);
				model.setAttachmentName(name);
				new YunOperator("", 2, model).start();
			}
		}
	};
	
	/**
	 * 启动线程操作
	 * */
	private class YunOperator extends Thread {
		private String code = "";
		private ChatContentModel model;
		private int type = -1;
		Map<String, String> temp_params = null;

		public YunOperator(String code, int type, ChatContentModel model) {
			this.code = code;
			this.type = type;
			this.model = model;
			// Upload parameters are fixed when the thread is built, from the model's name, path
			// and id.
			temp_params = new HashMap<String, String>();
			temp_params.put("filename", model.getAttachmentName());
			temp_params.put("attachment", model.getAttachment());
			temp_params.put("id", model.getId() + "");
		}
		@Override
		public void run() {
			super.run();
			// Type 0 fetches a token if none is cached. If one is still missing, it starts
			// authorization, whose reply comes back through the broadcast; otherwise it uploads.
			// Type 2 uploads directly, and other types do nothing.
			switch (type) {
				case 0:
					if (TextUtils.isEmpty(yunToken) || "null".equals(yunToken)) {
						yunToken = yunUtil.getYunToken(getApplicationContext(), code);
						if (TextUtils.isEmpty(yunToken) || "null".equals(yunToken)) {
							yunUtil.yunOauth(getApplicationContext());
						} else {
							yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
						}
					} else {
						yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
					}
					break;
				case 2:
					yunUtil.upLoadFileToYun(getApplicationContext(), temp_params); // 回调上传
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(yunOauthBroadCast);
		super.onDestroy();
	}
}
