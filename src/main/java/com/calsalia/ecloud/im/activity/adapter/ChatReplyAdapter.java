/*
 * Fills a list of chat members with a name and an avatar per row. Each getView call sets the name,
 * then showUserAlbum chooses one of three avatars: a composite group icon for the row named by the
 * all_member string, the default status icon, or an album bitmap from the cache or from disk,
 * grayed when the user's online type is 0 or 3. When the server's album time is newer than the
 * local one, the member is queued on a background DownLoadUserAlbum thread. When that thread
 * finishes, it posts to UpdateAlbumHandler so the list redraws and rereads the new files. The
 * owner must call onDestory to recycle cached bitmaps and stop the thread.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoad;
import com.calsalia.ecloud.utils.BitmapUtil;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatReplyAdapter extends ArrayAdapter<ChatMemberModel>{

	private int						chattype;
	private Context					context;
	private LayoutInflater 			mInflater;
	
	
	private DownLoadUserAlbum 		downLoadUserAlbum;
	private UpdateAlbumHandler 		updateAlbumHandler;
	/**
	 * Soft references keyed by user id let the VM reclaim avatars under memory pressure; a
	 * reclaimed entry yields null and showUserAlbum rereads it from disk.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * 重写构造函数
	 * @param context
	 * @param chattype
	 * @param objects
	 */
	public ChatReplyAdapter(Context context,int chattype,List<ChatMemberModel> objects) {
		super(context, 0,objects);
		this.chattype = chattype;
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A Handler made with no Looper binds to the constructing thread's Looper, so the adapter
		// must be built on the UI thread for the download thread's message to refresh the list
		// there.
		updateAlbumHandler = new UpdateAlbumHandler(this);
	}
	

	/**
	 * 重写getView的具体实现
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel memberModel = getItem(position);
		GroupUserHolder holder;
		// Recycled rows keep their GroupUserHolder in the view tag, so inflation and holder
		// creation happen only once per row view.
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.im_chat_reply_item, null);
			holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (GroupUserHolder)convertView.getTag();
		}
		showNameText(memberModel, holder);
		showUserAlbum(memberModel, holder.getUserIcon(),holder.getMobileIcon());
		
		return convertView;
	}

	
	
	
	@SuppressLint("ResourceAsColor")
	private void showNameText(ChatMemberModel model,GroupUserHolder holder){
		int state = model.getState();
		holder.getUserName().setText(model.getUsername());

	}
	
	public void showUserAlbum(ChatMemberModel model,ImageView userIcon,ImageView mobileIcon){
		
		// The "all members" row is recognised only by its display name matching the all_member
		// resource. Its icon is built from the chat's member list: chattype 2 takes the ImageUtil
		// path, any other type the BitmapUtil path.
		if (model.getUsername().equals(context.getResources().getString(R.string.all_member)))
		{
			Bitmap groupBitmap;
			if (chattype==2){
				ArrayList<ChatMemberModel> memberlist = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(model.getChatid(), memberlist);
				groupBitmap = ImageUtil.createCGroupIcon(memberlist, ECloudApp.i());
			}else {
				List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(model.getChatid());
				groupBitmap = BitmapUtil.createCGroupIcon(memberlist, ECloudApp.i(),model.getChatid());
			}
			
			
			if (groupBitmap!=null)
			{
				groupBitmap = ImageUtil.toRoundCorner(groupBitmap, 10f);
				userIcon.setImageBitmap(groupBitmap);
			}
			else {
				userIcon.setImageResource(R.drawable.group_default); 
			}
		}else {
			
			int userid = model.getUserid();
			int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
			int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(userid);
			int logintype = model.getState();
			int onlinetype = ECloudApp.i().getUserOnLineType(userid);
			
			// A local time of 0 together with an empty string from getAlbum shows the sex-based
			// status icon without touching the cache or disk.
			if(localalbumtime == 0 && "".equals(FileHelper.getAlbum(userid))){
				int resid = ImageUtil.getUserStatusRes(userid, model.getSex());
				userIcon.setImageResource(resid);
				
			}else
			{
				
				Bitmap bitmap = null;
				
				// A cached entry whose bitmap was reclaimed sets a null image here; the steps
				// below replace it with a disk read or the status icon.
				if (imageCache.containsKey(userid)) {
					SoftReference<Bitmap> softReference = imageCache.get(userid);
					bitmap = softReference.get();
					userIcon.setImageBitmap(bitmap);
				}
				
				if(bitmap == null){
					bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
					if(bitmap != null){
						imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
					}
				}
				
				if(bitmap == null)
				{
					int resid = ImageUtil.getUserStatusRes(userid, model.getSex());
					userIcon.setImageResource(resid);
				}else
				{
					// Only the bitmap as read from disk is put in imageCache; the gray and rounded
					// results are set on the view alone.
					if(onlinetype == 0 || onlinetype == 3)
					{
						bitmap = ImageUtil.getGray(bitmap);
					}
					bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
					userIcon.setImageBitmap(bitmap);
				}
			}

			// Example: server time 120 and local time 100 with the SD card mounted start a
			// download, while a server time of 0 never does. The server time reaches the thread as
			// the model's album string and becomes the new local time once the download succeeds.
			if (seralbumtime > 0 && FileHelper.isSDCardMounted()&&(seralbumtime>localalbumtime || "".equals(FileHelper.getAlbum(userid)))){
				// A finished Thread cannot be started again, so a new one is made when none exists
				// or the last one has drained its queue and stopped.
				boolean startNew = downLoadUserAlbum == null || !downLoadUserAlbum.isRunning();
				if (startNew){
					downLoadUserAlbum = new DownLoadUserAlbum();
				}
				// 要求下载该用户头像
				model.setAlbum(""+seralbumtime);
				downLoadUserAlbum.notifyRun(model); 
				// start comes after notifyRun so the thread's first queue check already finds this
				// member; starting first could let run see an empty queue and exit at once.
				if (startNew){
					downLoadUserAlbum.start();
				}
			}
			
			
			// Online type 2 shows the leave image; login types 1 or 2 only make the icon visible
			// with whatever image it last had; anything else hides it.
			if(onlinetype == 2)
			{
				mobileIcon.setVisibility(View.VISIBLE);
				mobileIcon.setImageResource(R.drawable.state_leave);
			}
			else if(logintype == 1||logintype==2)
			{
				mobileIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				mobileIcon.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 
	 *@description  重绘后,对内存进行释放
	 *
	 */
	public void onDestory() {
		
		// Each bitmap still held by a soft reference is recycled before the map is cleared, so its
		// pixel memory is released at once rather than at a later collection.
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
		

		// stopRun only clears the flag, so a download already in progress finishes before the loop
		// exits.
		if(downLoadUserAlbum != null) downLoadUserAlbum.stopRun();
		downLoadUserAlbum = null;
	}
	/**
	 * 
	 *@description  查看联系人头像
	 *
	 */
	private class AlbumClick implements View.OnClickListener{

		private ChatMemberModel memberModel;
		public AlbumClick(ChatMemberModel model) {
			this.memberModel = model;
		}
		
		@Override
		public void onClick(View v) {
			// Opens ContactViewActivity with from_tag "from_chat", but only when OrganizationDAO
			// has short info for the member's user id.
			if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid())!=null)
			{
				Intent intent = new Intent(context,ContactViewActivity.class);
				intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
				intent.putExtra("from_tag", "from_chat");
				context.startActivity(intent);
			}
			
		}
	}
	/**
	 * 
	 *@description  下载用户头像
	 *
	 */
	private class DownLoadUserAlbum extends Thread{

		/**
		 * The queue's monitor also guards downloading, which keeps each user id from being queued
		 * twice during this thread's life.
		 */
		private Vector<ChatMemberModel>			queue = new Vector<ChatMemberModel>();
		private AlbumDownLoad  					albumDownLoad = new AlbumDownLoad(getContext());
		private HashSet<Integer> 				downloading = new HashSet<Integer>();
		private OrganizationDAO					dao = OrganizationDAO.getInstance();
		private volatile boolean isRunning = true;
		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			// Members are taken one at a time, and the loop ends by itself once the queue is
			// empty, clearing isRunning so the adapter starts a fresh thread next time.
			while (isRunning) {
				// 读取要下载
				ChatMemberModel mode;
				synchronized (queue) {
					if(queue.isEmpty()) {
						isRunning = false;
						break;
					}
					mode = queue.remove(0);
				}
				// Only a successful download saves the new album time, so after a failure
				// showUserAlbum still sees the album as stale.
				boolean isDone = albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(), mode.getUserid(), 1);
				if(isDone){
					dao.saveAlbumUpdateTime(mode.getUserid(), Integer.parseInt(mode.getAlbum()));
				}
			}
			// Sent whether the queue drained or stopRun was called; the redraw makes rows pick up
			// newly saved files.
			updateAlbumHandler.sendEmptyMessage(0);
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}
		
		public void notifyRun(ChatMemberModel user){
			synchronized (queue) {
				// 避免重复通知
				if(!downloading.contains(user.getUserid())){
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
			
		}
		
		public boolean isRunning(){
			return isRunning;
		}
		
		public void stopRun(){
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}
	
	static class UpdateAlbumHandler extends Handler{
		private ChatReplyAdapter adapter;
		public UpdateAlbumHandler(ChatReplyAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// notifyDataSetChanged reruns getView for visible rows, which rereads album times and
			// files.
			adapter.notifyDataSetChanged();
		}
	}

}
