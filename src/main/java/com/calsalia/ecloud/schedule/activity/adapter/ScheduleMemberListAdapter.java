/*
 * Shows group members as rows with avatar, name and status icons, plus special rows for add,
 * remove and edit actions. Avatars come from a soft-reference memory cache, then from local files,
 * and otherwise a default picture; when the server holds a newer avatar, the user is queued on a
 * background download thread. That thread saves each new update time through OrganizationDAO and,
 * once its queue drains, posts to UpdateAlbumHandler, whose notifyDataSetChanged makes getView run
 * again and pick up the new files. onDestory recycles cached bitmaps and stops the worker.
 */
package com.calsalia.ecloud.schedule.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoad;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ScheduleMemberListAdapter extends ArrayAdapter<ChatMemberModel> {
	/**
	 * Keyed by user id; soft references let the garbage collector drop bitmaps under memory
	 * pressure, after which showUserAlbum reads the file again.
	 */
	private HashMap<Integer,SoftReference<Bitmap>> imageCache = new HashMap<Integer,SoftReference<Bitmap>>();
	private DownLoadUserAlbum downLoadUserAlbum;
	private LayoutInflater mInflater;
	private Context context;
	/** 讨论组编辑时 成员体头像是否可删除, true可删除　false：不可删除*/ 
	private boolean isDeleteStatus = false;
    public ScheduleMemberListAdapter(Context context, List<ChatMemberModel> objects) {
        super(context, 0, objects);
        this.context = context;
        mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
        // that creates the adapter and its messages run on that thread.
        updateAlbumHandler = new UpdateAlbumHandler(this);
        
    }
    
    public void setDeleteStatus(boolean isDeleteStatus){
    	this.isDeleteStatus = isDeleteStatus;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final ChatMemberModel memberModel = getItem(position);
       ScheduleMemberHolder holder;
       if(convertView == null){
    	   convertView = mInflater.inflate(R.layout.im_chat_members_item, null);
           holder = new ScheduleMemberHolder(convertView);
           convertView.setTag(holder);
       }else{
    	   holder = (ScheduleMemberHolder)convertView.getTag();
       }
       
       holder.leaveico.setVisibility(View.GONE);
       //1 add 2 del 3 edit
       //如果节点类型为添加、删除、编辑,则不显示标题
       if(memberModel.getItemtype() == 1){
    	   holder.ivDeleteIco.setVisibility(View.GONE);
    	   holder.icon.setImageResource(R.drawable.im_member_add_button_selector);
    	   holder.icon.setVisibility(android.view.View.VISIBLE);
    	   holder.title.setText("");
       }else if(memberModel.getItemtype() == 2){
    	   holder.ivDeleteIco.setVisibility(View.GONE);
    	   if (isDeleteStatus) {
    		   holder.icon.setVisibility(android.view.View.GONE);
    	   } else {
    		   holder.icon.setVisibility(android.view.View.VISIBLE);
    	   }
    	 
    	   holder.icon.setImageResource(R.drawable.im_member_del_button_selector);
    	   holder.title.setText("");
       } else if (memberModel.getItemtype() == 3) {
    	   holder.ivDeleteIco.setVisibility(View.GONE);
    	   holder.ivEditIcon.setVisibility(View.GONE);
    	   holder.icon.setVisibility(android.view.View.GONE);
    	   holder.title.setText("");
       } else{
    	   // In delete mode a member shows the delete badge instead of the avatar; otherwise the
    	   // badge is hidden and the avatar shown, and in both cases name and avatar are rebound.
    	   if (isDeleteStatus) {
    		   holder.ivDeleteIco.setVisibility(View.VISIBLE);
    		   holder.icon.setVisibility(android.view.View.GONE);
    	   } else {
    		   holder.ivDeleteIco.setVisibility(View.GONE);
    	   }
    	   if (!isDeleteStatus) {
    		   holder.icon.setVisibility(android.view.View.VISIBLE);
    	   }
		   showNameText(memberModel, holder);
		   showUserAlbum(memberModel, holder);
       }
        return convertView;
    }

	@SuppressLint("ResourceAsColor")
	private void showNameText(ChatMemberModel model,ScheduleMemberHolder holder){
		int logintype = model.getState();
		if (logintype == 0)
			holder.title.setTextColor(context.getResources().getColor(R.color.black));
			else
			holder.title.setTextColor(context.getResources().getColor(R.color.blue1));
			
		
		holder.title.setText(model.getUsername());
        
	}
	

	private void showUserAlbum(ChatMemberModel model, ScheduleMemberHolder holder){
		
		int userid = model.getUserid();
		int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);//> 0 本地有头像 = 0本地无头像
		int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(userid);//>0 服务端有头像 = 0服务端无头像
		int logintype = model.getState();
		int onlinetype = ECloudApp.i().getUserOnLineType(userid);
		
		// Local loading is skipped only when the stored update time is 0 and FileHelper.getAlbum
		// also returns an empty string; then the default picture for the user's status and sex is
		// shown.
		if(!(localalbumtime==0&&"".equals(FileHelper.getAlbum(userid)))){
			Bitmap bitmap = null;
			if (imageCache.containsKey(userid)) {
				final SoftReference<Bitmap> softReference = imageCache
						.get(userid);
				bitmap = softReference.get();
			}
			if (bitmap == null) {
				// A null result is not cached, so the next bind tries the file again.
				bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
				if (bitmap != null) {
					final SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
							bitmap);
					imageCache.put(userid, softReference);
				}
			}
			if (bitmap != null) {
				// Online types 0 and 3 draw the avatar in grey; the grey and rounded bitmaps go
				// only to the row, while the cache keeps the reference that was read from file.
				if (onlinetype == 0 || onlinetype == 3) {
					bitmap = ImageUtil.getGray(bitmap);
				}
				bitmap = ImageUtil.toRoundCorner(bitmap, 10.0F);
				holder.icon.setImageBitmap(bitmap);
			}else{
				//显示默认头像
				int resid = ImageUtil.getUserStatusRes(userid,model.getSex());
				holder.icon.setImageResource(resid);
			}
		}else{
			    //显示默认头像
			    int resid = ImageUtil.getUserStatusRes(userid,model.getSex());
				holder.icon.setImageResource(resid);
		}
		
		//服务端有头像，需要更新时，去下载头像
		if(seralbumtime > 0 && FileHelper.isSDCardMounted()){
			if (seralbumtime > localalbumtime
					|| "".equals(FileHelper
							.getAlbum(userid))) {
				// The worker exits once its queue drains, so a new thread is started whenever none
				// is running.
				// The album field carries the server time as text. The worker parses it back with
				// Integer.parseInt after a successful download.
				model.setAlbum(""
						+ seralbumtime);
				boolean queued = false;
				if (downLoadUserAlbum != null) {
					// The running flag is read under the queue lock because the worker clears it
					// under the same lock when it finds the queue empty, so a user is never added
					// to a thread that has already decided to stop.
					synchronized (downLoadUserAlbum.queue) {
						if (downLoadUserAlbum.isRunning()) {
							downLoadUserAlbum.notifyRun(model);
							queued = true;
						}
					}
				}
				if (!queued) {
					downLoadUserAlbum = new DownLoadUserAlbum();
					downLoadUserAlbum.notifyRun(model);
					downLoadUserAlbum.start();
				}
			}
		}
		//在线状态显示
		if(onlinetype == 2){
			holder.leaveico.setVisibility(View.VISIBLE);
			holder.leaveico.setImageResource(R.drawable.state_leave);
		}else{
			if(logintype == 1 || logintype == 2){
			 holder.leaveico.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Recycles every cached bitmap still reachable, empties the cache and asks the worker to stop;
	 * the worker finishes its current download and still posts its refresh message.
	 */
	public void onDestory() {
		//释放图片资源
		final Collection<SoftReference<Bitmap>> bitmaps = imageCache.values();
		for (final SoftReference<Bitmap> softReference : bitmaps) {
			final Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (downLoadUserAlbum != null)
			downLoadUserAlbum.stopRun();
		downLoadUserAlbum = null;
	}
	 private UpdateAlbumHandler updateAlbumHandler;
	 @SuppressLint("HandlerLeak")
	static class UpdateAlbumHandler extends Handler{
     	private ScheduleMemberListAdapter adapter;
     	public UpdateAlbumHandler(ScheduleMemberListAdapter adapter){
     		this.adapter = adapter;
     	}
     	
     	@Override
 		public void handleMessage(Message msg) {
     		adapter.notifyDataSetChanged();
     	}
     }
	 
	
	/**
	 * 用户头像下载线程
	 */
	private class DownLoadUserAlbum extends Thread {
		/**
		 * Shared between threads: notifyRun appends and run removes from the front, both under
		 * this queue's monitor, so users download in the order they were queued.
		 */
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private volatile boolean isRunning = true;
		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());
		/**
		 * User ids accepted by this worker; a user is queued at most once per thread, but a new
		 * worker starts with an empty set and may download the same user again.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {
		}

		@Override
		public void run() {
			Log.v("ScheduleMemberListAdapter", "下载用户头像");
			isRunning = true;
			while (isRunning) {
				ChatMemberModel mode = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						//队列已空，线程结束，以便下次重新启动
						isRunning = false;
						break;
					}
					mode = queue.remove(0);
				}
				final int toId = ECloudApp.i().getLoginInfo().getUserid();
				final int fromId = mode.getUserid();
				// The logged-in user's id and the member's id go to AlbumDownLoad; only a true
				// result records the update time, so after a failure the server time stays newer
				// and a later bind may queue the user again.
				final boolean isDone = albumDownLoad.download(toId, fromId, 1);
				if (isDone) {
					dao.saveAlbumUpdateTime(fromId, Integer.parseInt(mode.getAlbum()));
				}
			}
			//通知更新UI
			updateAlbumHandler.sendEmptyMessage(0);
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		public void notifyRun(final ChatMemberModel user) {
			//下载头像
			synchronized (queue) {
				if (!downloading.contains(user.getUserid())) {
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

		/**
		 * Sets the flag under the queue lock, so the loop ends before taking another item; a
		 * download already in progress finishes first.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}
}
