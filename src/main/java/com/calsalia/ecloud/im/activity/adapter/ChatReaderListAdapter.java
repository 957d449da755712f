/*
 * Binds each chat member to a list row showing the name, avatar, presence badge and a formatted
 * time, and fetches newer avatars in the background. getView reuses rows through a GroupUserHolder
 * tag, then calls showNameText, showUserAlbum and showTimeText. showUserAlbum reads avatars into a
 * soft-reference cache keyed by user id. When the server's avatar time is newer than the local
 * one, it queues the member on a DownLoadUserAlbum worker thread. When the worker ends, it posts
 * to UpdateAlbumHandler, which calls notifyDataSetChanged so the rows redraw from the saved files,
 * and onDestory recycles the cached bitmaps and stops the worker.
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
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.AlbumDownLoad;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatReaderListAdapter extends ArrayAdapter<ChatMemberModel> {
	/**
	 * Soft references let the runtime reclaim avatar bitmaps under memory pressure; a cleared
	 * entry stays in the map, and showUserAlbum reads that avatar from disk again.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private LayoutInflater mInflater;
	/**
	 * Produces the "yyyy-MM-dd HH:mm" text that formatTime then parses back into its fields.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Created in the constructor with the default Handler constructor, so it binds to the Looper
	 * of the thread that builds the adapter, and notifyDataSetChanged runs there rather than on
	 * the worker.
	 */
	private UpdateAlbumHandler updateAlbumHandler;
	private Context context;
	/**
	 * Null until the first avatar download is needed; it is replaced with a new thread whenever
	 * the previous one has finished.
	 */
	private DownLoadUserAlbum downLoadUserAlbum;
	public ChatReaderListAdapter(Context context,
			List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.context=context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		updateAlbumHandler = new UpdateAlbumHandler(this);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ChatMemberModel groupuser = this.getItem(position);
		GroupUserHolder holder;
		// Inflate only when there is no recycled row, and keep the holder in the tag so it is
		// built once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_reader_item,
					null);
			holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupUserHolder) convertView.getTag();
		}
		// The badge is reset first because a recycled row may still show the previous member's
		// badge; showUserAlbum turns it on again only for matching states.
		holder.getMobileIcon().setVisibility(View.GONE);
		showNameText(groupuser,holder);
		
		showUserAlbum(groupuser, holder.getUserIcon(), holder.getMobileIcon());
		
		showTimeText(groupuser, holder);
		// A new listener is attached on every bind, so a click always refers to the member now
		// shown in this row.
		holder.getUserIconBg().setOnClickListener(new AlbumClick(groupuser));
		return convertView;
	}

	private void showTimeText(ChatMemberModel groupuser, GroupUserHolder holder) {
		if (groupuser.getTime() > 0) {
			// getTime is in seconds and is multiplied as a long to avoid int overflow, e.g.
			// 1700000000 becomes 1700000000000 ms.
			String time = sdf.format(new Date(groupuser.getTime() * 1000L));
			time=formatTime(time);
			holder.getUserSign().setText(time);
			holder.getUserSign().setVisibility(View.VISIBLE);
		}else {
			holder.getUserSign().setVisibility(View.GONE);
		}
	}

	/**
	 * Expects sdf output "yyyy-MM-dd HH:mm". Today gives the today label plus "HH:mm", and the day
	 * before today gives the yesterday label plus "HH:mm". The same year gives "MM-dd HH:mm",
	 * and anything else the whole string. Returns "" without a '-' or ' '.
	 */
	private String formatTime(String date) {
		String resultTime = "";
		if (date.indexOf("-") == -1 || date.indexOf(" ") == -1) {
			return resultTime;
		}
		Calendar instance = Calendar.getInstance();
		int tYear = instance.get(Calendar.YEAR);
		int tMonth = instance.get(Calendar.MONTH) + 1;
		int tDay = instance.get(Calendar.DAY_OF_MONTH);
		// From here on, instance holds yesterday's date, so the yesterday branch works across
		// month and year ends, e.g. on March 1 it compares against the last day of February.
		instance.add(Calendar.DAY_OF_MONTH, -1);

		

		// Fields are cut at the dashes and the space: "2023-05-07 09:30" gives year 2023, month 5,
		// day 7 and time "09:30".
		int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
		int month = Integer.valueOf(date.substring(date.indexOf("-") + 1,
				date.lastIndexOf("-")));
		int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
				date.indexOf(" ")));
		String time = date.substring(date.indexOf(" ") + 1);

		if (tYear == year && tMonth == month && tDay == day) {
			resultTime = ECloudApp.i().getResources().getString(R.string.today) + time;
		} else if (instance.get(Calendar.YEAR) == year
				&& instance.get(Calendar.MONTH) + 1 == month
				&& instance.get(Calendar.DAY_OF_MONTH) == day) {
			resultTime = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
		} else if (tYear == year) {
			// Drops the year, so "2023-05-07 09:30" becomes "05-07 09:30".
			resultTime = date.substring(date.indexOf("-") + 1);
		} else {
			resultTime = date;
		}
		return resultTime;
	}

	@SuppressLint("ResourceAsColor")
	private void showNameText(ChatMemberModel groupuser,GroupUserHolder holder) {
        int state = groupuser.getState();
		
		holder.getUserName().setText(groupuser.getUsername());
		
	}

	

	public void showUserAlbum(ChatMemberModel usermodel, ImageView userIcon,
			ImageView mobileIcon) {
		int userid = usermodel.getUserid();
		int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(
				userid);
		int seralbumtime = OrganizationDAO.getInstance()
				.getSerAlbumUpdateTime(userid);
		int logintype = usermodel.getState();
		int onlinetype = ECloudApp.i().getUserOnLineType(userid);
		// With no local avatar time and an empty string from FileHelper.getAlbum, the default
		// status icon for the user's sex is shown and the cache is not touched.
		if((localalbumtime==0&&"".equals(FileHelper.getAlbum(userid)))){
			int resid = ImageUtil.getUserStatusRes(userid,usermodel.getSex());
			userIcon.setImageResource(resid);
			
		}else{
			Bitmap bitmap = null;
			 // A cache hit is shown at once; if its soft reference was cleared, bitmap stays null
			 // and the file is read again below.
			 if(imageCache.containsKey(userid)) {//这里也会消耗内存
		          SoftReference<Bitmap> softReference = imageCache.get(userid);
		          bitmap = softReference.get();
		          userIcon.setImageBitmap(bitmap);
		        }
			 if(bitmap==null){
				 // The raw file bitmap is cached before the gray and round-corner steps, so those
				 // steps are applied again on each bind.
				 bitmap = FileHelper.readUserAlbum(
							userid, 90, 120, 1);
				 if(bitmap != null){
			          imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
			          }
			 }

			 if (bitmap == null) {
					int resid = ImageUtil.getUserStatusRes(userid,usermodel.getSex());
					userIcon.setImageResource(resid);
				} else {
					// Online types 0 and 3 get a grayscale copy, while the cache keeps the
					// coloured original.
					if (onlinetype==0||onlinetype==3) {
						bitmap = ImageUtil.getGray(bitmap);
					}
					bitmap = ImageUtil.toRoundCorner(bitmap, 10);
					userIcon.setImageBitmap(bitmap);
				}
			 
		}
		
		// A download is queued only when the server has an avatar time, storage is mounted, and
		// the server time is newer or no album is stored. For example, server 1200 and local 1100
		// queues a download, while server 0 never does.
		if (seralbumtime > 0
				&& FileHelper.isSDCardMounted()
				&& (seralbumtime > localalbumtime||"".equals(FileHelper.getAlbum(userid)))) {
			// isRunning stays true from construction until run drains the queue. A finished Thread
			// cannot be started again, so a new one is made then.
			boolean startNew = downLoadUserAlbum == null || !downLoadUserAlbum.isRunning();
			if (startNew) {
				downLoadUserAlbum = new DownLoadUserAlbum();
			}
			// Carries the server time as text so the worker can store it after a successful
			// download. The member is queued before a new worker starts, so it is not left behind.
			usermodel.setAlbum(seralbumtime + "");
			downLoadUserAlbum.notifyRun(usermodel);
			if (startNew) {
				downLoadUserAlbum.start();
			}
		}
		
		// onlinetype 2 shows the leave drawable; login types 1 and 2 only make the badge visible
		// with whatever image it already holds.
		if (onlinetype==2) {
			mobileIcon.setVisibility(View.VISIBLE);
			mobileIcon.setImageResource(R.drawable.state_leave);;

		} else if(logintype == 1||logintype == 2) {
			mobileIcon.setVisibility(View.VISIBLE);
			
		}
	}

	public void onDestory() {
		// Recycles every bitmap the soft references still hold, then clears the map so no later
		// bind reads a recycled bitmap.
		for(SoftReference<Bitmap> softReference : imageCache.values()) {
	          Bitmap bmp = softReference.get();
	          if(bmp != null&&!bmp.isRecycled()) {
	        	  bmp.recycle();
	          }
	        }
		System.gc();
		imageCache.clear();
		if (downLoadUserAlbum != null) {
			// stopRun clears the flag, so the worker leaves its loop after its current download
			// and still posts the refresh message.
			downLoadUserAlbum.stopRun();
		}
		downLoadUserAlbum=null;
	}

	private class DownLoadUserAlbum extends Thread {
		/**
		 * Both notifyRun and run take the queue lock, so a member is either taken by the worker or
		 * added before the worker checks for an empty queue.
		 */
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private AlbumDownLoad albumDownLoad = null;
		private volatile boolean isRunning = true;
		/**
		 * An id is never removed, so each worker queues a user at most once, while a new worker
		 * starts with an empty set.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {
			albumDownLoad = new AlbumDownLoad(getContext());
		}

		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			while (isRunning) {
				ChatMemberModel mode;
				synchronized (queue) {
					if (queue.isEmpty()) {
						// An empty queue ends the thread instead of waiting, and clearing the flag
						// makes showUserAlbum start a new worker next time.
						isRunning = false;
						break;
					}
					mode = queue.remove(0);
				}
				boolean isDone = albumDownLoad.download(ECloudApp.i()
						.getLoginInfo().getUserid(), mode.getUserid(),1);
				if (isDone) {
					// The album field holds the server time text set by showUserAlbum; storing it
					// only after a successful download lets a failed user be queued again on a
					// later bind.
					dao.saveAlbumUpdateTime(mode.getUserid(),
							Integer.parseInt(mode.getAlbum()));
				}
			}
			// One refresh is sent per worker, after the loop ends.
			updateAlbumHandler.sendEmptyMessage(0);
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		public void notifyRun(ChatMemberModel user) {
			synchronized (queue) {
				if (!downloading.contains(user.getUserid())) {
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return this.isRunning;
		}

		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	static class UpdateAlbumHandler extends Handler {
		private ChatReaderListAdapter adapter;

		public UpdateAlbumHandler(ChatReaderListAdapter adapter) {
			this.adapter = adapter;
		}

		public void handleMessage(Message msg) {
			// Any message triggers a full rebind of the list.
			adapter.notifyDataSetChanged();
		}
	}

	private class AlbumClick implements View.OnClickListener {
		private ChatMemberModel memberModel;

		public AlbumClick(ChatMemberModel memberModel) {
			this.memberModel = memberModel;
		}

		@Override
		public void onClick(View v) {
			OrganizationDAO dao = OrganizationDAO.getInstance();
			// The contact page opens only when the organization store has short info for this
			// member; otherwise the tap does nothing.
			if (dao.getUserShortInfo(memberModel.getUserid()) != null) {
				Intent intent = new Intent(context,
						ContactViewActivity.class);
				intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
				intent.putExtra("from_tag", "from_chat");
				context.startActivity(intent);
			}
		}
	}
}
