/*
 * Renders a platform chat thread in a ListView, choosing one of six row layouts from each
 * message's direction flag, message type and attachment count. getView inflates or recycles a row
 * with its holder, shows a date rewritten by formatTime, and for image and news rows loads the
 * message's attachments through PlatFormDao when its list is empty. A news picture is decoded from
 * its local file when that exists; otherwise an ImageLoadTask thread downloads it, saves the path
 * in memory and through the DAO, and posts the result to ImageLoadHandler. The handler finds the
 * row on screen and shows the picture or a failure tip. Clicking a news slot opens
 * NewsViewActivity, and long-pressing one stores that slot's index in the ListView tag before
 * opening the context menu.
 */
package com.calsalia.ecloud.ec.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.NewsViewActivity;
import com.calsalia.ecloud.ec.activity.adapter.holder.ChatItemMultNewsHolder;
import com.calsalia.ecloud.ec.activity.adapter.holder.ChatItemSingleNewsHolder;
import com.calsalia.ecloud.ec.model.ChatAttachment;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.calsalia.ecloud.ec.model.PlatformChat;
import com.calsalia.ecloud.store.PlatFormDao;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlatformChatAdapter extends ArrayAdapter<PlatformChat> {
	private LayoutInflater mInflater;
	/**
	 * Produces "yyyy-MM-dd HH:mm", the exact shape formatTime parses by splitting at the dashes
	 * and the space.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * Month-and-day label shown only in the single news row.
	 */
	private final SimpleDateFormat chsdf = new SimpleDateFormat("MM月dd日");
	private PlatFormDao platformDAO;
	/**
	 * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that creates the adapter. Download results are applied on that thread, which therefore must
	 * be the UI thread.
	 */
	private ImageLoadHandler imageLoadHandler;
	/**
	 * Long-press listeners put the index of the pressed news slot in this view's tag, and the
	 * handler uses it to find on-screen rows.
	 */
	private ListView listView;

	public PlatformChatAdapter(Context context, List<PlatformChat> listData,
			ListView listview) {
		super(context, 0, listData);
		this.mInflater = LayoutInflater.from(context);
		this.platformDAO = PlatFormDao.getInstance();
		this.imageLoadHandler = new ImageLoadHandler(PlatformChatAdapter.this,
				listview);
		listView = listview;
	}

	/**
	 * Flag 2 with "text" gives 1 and with "image" gives 3. Flag 1 with "text" gives 2, with "news"
	 * and one attachment gives 4, and with "news" and more than one gives 5. Every other
	 * combination gives 0, which getView does not bind.
	 */
	@Override
	public int getItemViewType(int position) {
		PlatformChat model = getItem(position);
		if (model.getFromToflag() == 2) {
			if (model.getMsgType().equals("text")) {
				return 1;
			} else if (model.getMsgType().equals("image")) {
				return 3;
			}
		} else if (model.getFromToflag() == 1) {
			if (model.getMsgType().equals("text")) {
				return 2;
			} else if (model.getMsgType().equals("news")
					&& model.getAttachSize() == 1) {
				return 4;
			} else if (model.getMsgType().equals("news")
					&& model.getAttachSize() > 1) {
				return 5;
			}
		}
		return 0;
	}

	/**
	 * Must cover type values 0 to 5 so the ListView only recycles a row into a position of the
	 * same type, which the holder casts below depend on.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		int msgtype = getItemViewType(position);
		// For type 0 no layout or data is applied and convertView is returned as it came in.
		if (msgtype != 0) {
			ChatItemHolder chatItemHolder = null;
			ChatItemTextHolder chatItemTextHolder = null;
			ChatItemImageHolder chatItemImageHolder = null;
			ChatItemSingleNewsHolder chatItemSingleNewsHolder = null;
			ChatItemMultNewsHolder chatItemMultNewsHolder = null;
			// A fresh row is inflated for its type and its holder is kept in the view tag, so
			// recycled rows can skip findViewById.
			if (convertView == null) {
				if (msgtype == 1) {// 文本消息
					convertView = mInflater
							.inflate(R.layout.reader_news_from_text, null);
				} else if (msgtype == 3) {// 图片消息
					convertView = mInflater
							.inflate(R.layout.reader_news_from_image, null);
				} else if (msgtype == 2) {// 文本消息
					convertView = mInflater.inflate(
							R.layout.reader_news_text,
							null);
				} else if (msgtype == 4) {// 单个图文消息
					convertView = mInflater
							.inflate(R.layout.reader_news_single_news,
									null);
				} else if (msgtype == 5) {// 多个图文消息
					convertView = mInflater.inflate(R.layout.reader_news_mult_news, null);
				}

				if (msgtype == 1 || msgtype == 2) {
					chatItemTextHolder = new ChatItemTextHolder(convertView);
					chatItemHolder = chatItemTextHolder;
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 3) {
					chatItemImageHolder = new ChatItemImageHolder(convertView);
					chatItemHolder = chatItemImageHolder;
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 4) {
					chatItemSingleNewsHolder = new ChatItemSingleNewsHolder(
							convertView);
					chatItemHolder = chatItemSingleNewsHolder;
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 5) {
					chatItemMultNewsHolder = new ChatItemMultNewsHolder(convertView);
					chatItemHolder = chatItemMultNewsHolder;
					convertView.setTag(chatItemHolder);
				}
			} else {
				// A recycled row has the same type (see getViewTypeCount), so its tag holds the
				// holder subclass matching msgtype.
				chatItemHolder = (ChatItemHolder) convertView.getTag();
			}

			if (msgtype == 1 || msgtype == 2) {
				chatItemTextHolder = (ChatItemTextHolder) chatItemHolder;
			} else if (msgtype == 3) {
				chatItemImageHolder = (ChatItemImageHolder) chatItemHolder;
			} else if (msgtype == 4) {
				chatItemSingleNewsHolder = (ChatItemSingleNewsHolder) chatItemHolder;
			} else if (msgtype == 5) {
				chatItemMultNewsHolder = (ChatItemMultNewsHolder) chatItemHolder;
			}

			PlatformChat model = getItem(position);

			// chattime is in seconds; the 1000L literal makes the multiply run in long arithmetic.
			// For example, 1,500,000,000 × 1000 would overflow an int.
			Date chatTime = new Date(model.getChattime() * 1000L);
			String time = sdf.format(chatTime);
			time = formatTime(time);
			chatItemHolder.getTvChatDate().setText(time);

			if (msgtype == 1 || msgtype == 2) {
				chatItemTextHolder.getTvChatContent().setText(model.getContent());
			} else if (msgtype == 3) {
				// The attachment list is filled from the DAO on the first bind and kept in the
				// model, so later binds skip the query; get(0) expects at least one attachment to
				// exist.
				ArrayList<ChatAttachment> chatAttachs = model.getChatAttachs();
				if (chatAttachs.size() == 0) {
					platformDAO.loadPlatformChatAttach(model.getId(),
							chatAttachs);
				}
				chatItemImageHolder.getIvImageIco().setImageBitmap(
						ImageUtil.decodeImage(chatAttachs.get(0).getAttachpath()));
			} else if (msgtype == 4) {
				ArrayList<ChatAttachment> chatAttachs = model.getChatAttachs();
				if (chatAttachs.size() == 0) {
					platformDAO.loadPlatformChatAttach(model.getId(),
							chatAttachs);
				}

				ChatAttachment chatAttach = chatAttachs.get(0);

				chatItemSingleNewsHolder.getTvNewsTitle().setText(
						chatAttach.getAttachname());
				chatItemSingleNewsHolder.getTvNewsContent().setText(
						chatAttach.getAttachdesc());
				time = chsdf.format(chatTime);
				chatItemSingleNewsHolder.getTvNewsDate().setText(time);
				chatItemSingleNewsHolder.getNewsLayout().setOnClickListener(
						new SingleNewsOnClick(model.getPid(), chatAttach
								.getAttachlink()));//设置图文点击事件
				// Returning true consumes the long press, so no click fires after the context menu
				// opens.
				chatItemSingleNewsHolder.getNewsLayout().setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						v.showContextMenu();
						return true;
					}
				});
				// A recycled row may still show the failure tip from an earlier failed download,
				// so it is hidden before the picture is set again.
				convertView.findViewById(R.id.download_fail_tips).setVisibility(View.GONE);
				setSingleNewsImage(chatItemSingleNewsHolder, chatAttach,
						position);
			} else if (msgtype == 5) {
				ArrayList<ChatAttachment> chatAttachs = model.getChatAttachs();
				if (chatAttachs.size() == 0) {
					platformDAO.loadPlatformChatAttach(model.getId(),
							chatAttachs);
				}

				ChatAttachment attach = chatAttachs.get(0);
				final int itemCount = chatAttachs.size();
				
				chatItemMultNewsHolder.getTvNewsTitleInImage().setText(attach.getAttachname());	
				chatItemMultNewsHolder.getTopSlotLayout().setOnClickListener(
						new SingleNewsOnClick(model.getPid(), attach
								.getAttachlink()));
				
				chatItemMultNewsHolder.getTopSlotLayout().setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Index 0 marks the top slot as the one pressed.
						listView.setTag(0);
						v.showContextMenu();
						return true;
					}
				});
				
				// Tagging the slot with its attachment lets ImageLoadHandler find it with
				// findViewWithTag when that attachment's download ends.
				chatItemMultNewsHolder.getTopSlotLayout().setTag(attach);
				setMultNewsImage(chatItemMultNewsHolder, attach, position);	
				
				// The last attachment fills the bottom slot and the ones between go into the
				// container. With 4 attachments, index 0 is top, 1 and 2 are middle, and 3 is
				// bottom; with 2, no middle slots are added.
				attach = chatAttachs.get(itemCount - 1);
				chatItemMultNewsHolder.getBottomSlotLayout().setTag(attach);				
				setMultBottomNews(chatItemMultNewsHolder.getBottomSlotLayout(), attach, position);	
				chatItemMultNewsHolder.getBottomSlotLayout().setOnClickListener(
						new SingleNewsOnClick(model.getPid(), attach
								.getAttachlink()));
				
				chatItemMultNewsHolder.getBottomSlotLayout().setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						listView.setTag(itemCount - 1);
						v.showContextMenu();
						return true;
					}
				});
				
				LinearLayout itemContainer = chatItemMultNewsHolder.getNewsItemContainer();
				// A recycled row still holds the middle slots of the message it showed before, so
				// they are cleared before this message's slots are added.
				itemContainer.removeAllViews();
				
				if(chatAttachs.size() >= 2){					
					for(int i = 1; i < itemCount - 1; i++){
						// Final copy of the loop index for the long-press listener, which records
						// it as the pressed slot.
						final int j = i;
						attach = chatAttachs.get(i);
						View middleSlotLayou = mInflater.inflate(R.layout.reader_news_item_slot_middle, null);
						middleSlotLayou.setTag(attach);
						setMultBottomNews(middleSlotLayou, attach, position);
						itemContainer.addView(middleSlotLayou);
						middleSlotLayou.setOnClickListener(
								new SingleNewsOnClick(model.getPid(), attach
										.getAttachlink()));
						middleSlotLayou.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								listView.setTag(j);
								v.showContextMenu();
								return true;
							}
						});
					}				
				}
			}
		}
		return convertView;
	}

	/**
	 * Sets a middle or bottom slot's title and cover. A picture already on disk is decoded at
	 * once. Otherwise a download starts with the spinner visible, and with neither a path nor a
	 * URL the cover is left as it was.
	 */
	private void setMultBottomNews(View view, ChatAttachment chatAttach,
			int position) {
		TextView bottomTitle = (TextView) view.findViewById(R.id.title);
		bottomTitle.setText(chatAttach.getAttachname());
		
		ImageView cover = (ImageView) view.findViewById(R.id.cover);
		ProgressBar mLoadingTips = (ProgressBar)view.findViewById(R.id.loading_tips);
		// The spinner is hidden first so a recycled slot does not keep spinning when the picture
		// is already local.
		mLoadingTips.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(chatAttach.getAttachpath())) {
			File file = new File(chatAttach.getAttachpath());

			if (file.exists()) {
				cover.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
				return;
			}
		}

		if (!TextUtils.isEmpty(chatAttach.getAttachurl())) {
			mLoadingTips.setVisibility(View.VISIBLE);
			ImageLoadTask imageLoadTask = new ImageLoadTask(chatAttach, position);
			imageLoadTask.start();
		}
	}
	
	/**
	 * 设置单个图文消息的图片
	 */
	private void setSingleNewsImage(ChatItemSingleNewsHolder holder,
			ChatAttachment chatAttach, int position) {
		/**
		 * 图片加载条
		 */
		holder.getLoadingBar().setVisibility(View.GONE);

		// A saved path is used only if the file still exists; otherwise the picture is fetched
		// again from its URL.
		if (!TextUtils.isEmpty(chatAttach.getAttachpath())) {
			File file = new File(chatAttach.getAttachpath());

			if (file.exists()) {
				holder.getIvNewsPhoto().setImageBitmap(
						ImageUtil.decodeImage(file.getAbsolutePath()));
				return;
			}
		}

		if (!TextUtils.isEmpty(chatAttach.getAttachurl())) {
			holder.getLoadingBar().setVisibility(View.VISIBLE);
			ImageLoadTask imageLoadTask = new ImageLoadTask(chatAttach, position);
			imageLoadTask.start();
		}
	}

	/**
	 * 设置多个图文消息的顶部图片
	 */
	private void setMultNewsImage(ChatItemMultNewsHolder holder,
			ChatAttachment chatAttach, int position) {

		if (!TextUtils.isEmpty(chatAttach.getAttachpath())) {
			File file = new File(chatAttach.getAttachpath());

			if (file.exists()) {
				holder.getIvNewsPhoto().setImageBitmap(
						ImageUtil.decodeImage(file.getAbsolutePath()));
				return;
			}
		}

		// Same lookup as setSingleNewsImage, showing the holder's image loading bar while the
		// download runs.
		if (!TextUtils.isEmpty(chatAttach.getAttachurl())) {
			holder.getImgLoadingBar().setVisibility(View.VISIBLE);
			ImageLoadTask imageLoadTask = new ImageLoadTask(chatAttach, position);
			imageLoadTask.start();
		}
	}

	/**
	 * One thread per call. A row rebound before its download finishes starts another thread for
	 * the same attachment.
	 */
	private class ImageLoadTask extends Thread {

		private ChatAttachment platform;
		private PlatFormDao platformDAO;
		private int position;

		public ImageLoadTask(ChatAttachment platform, int position) {
			this.platform = platform;
			this.platformDAO = PlatFormDao.getInstance();
			this.position = position;
		}

		@Override
		public void run() {
			// arg1 holds the list position when the download starts; the handler maps it to a
			// visible child when the message arrives.
			Message msg = imageLoadHandler.obtainMessage();
			msg.arg1 = position;
			HttpURLConnection http = null;
			try {
				URL url = new URL(platform.getAttachurl());
				http = (HttpURLConnection) url.openConnection();
				// Connect and read each give up after 30 seconds, which reaches the catch block
				// and reports failure.
				http.setConnectTimeout(30 * 1000);
				http.setReadTimeout(30 * 1000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, */*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Charset", "UTF-8");
				http.setRequestProperty("Connection", "close");
				http.connect();
				// Only status 200 counts as success; any other status is reported as a failed
				// download.
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The local name is the last path segment of the URL, e.g. "a/b/pic.jpg"
					// becomes "pic.jpg", so URLs ending in the same name share one file.
					String logoFileName = getFileName(platform.getAttachurl());
					InputStream inStream = http.getInputStream();
					try {
						byte[] buffer = new byte[1024];
						int offset = 0;
						FileOutputStream fos = new FileOutputStream(
								FileHelper.wxservice_news + logoFileName);
						try {
							// Copies in 1024-byte chunks until read returns -1.
							while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
								fos.write(buffer, 0, offset);
							}
						} finally {
							fos.close();
						}
					} finally {
						inStream.close();
					}
					// The path is set on the shared attachment object and saved through the DAO,
					// so later binds find the file without downloading.
					platform.setAttachpath(FileHelper.wxservice_news
							+ logoFileName);
					platformDAO.updatePlatformChatAttach(FileHelper.wxservice_news
							+ logoFileName, platform.getId());
					msg.what = 0;
				} else {// 下载失败
					msg.what = 1;
					// Clearing the path makes the next bind skip the file check and try the URL
					// again.
					platform.setAttachpath("");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				platform.setAttachpath("");
				msg.what = 1;
			} finally {
				if (http != null) {
					http.disconnect();
				}
			}
			// The attachment object is both the key the handler uses to find the slot by tag and
			// the source of the saved file path.
			msg.obj = platform;
			imageLoadHandler.sendMessage(msg);
		}

		/**
		 * With no "/" in the URL, lastIndexOf gives -1 and the whole string becomes the file name.
		 */
		private String getFileName(String url) {
			int index = url.lastIndexOf("/");
			return url.substring(index + 1);
		}
	}

	/**
	 * Static, so it reaches the adapter and list only through the references passed in.
	 */
	private static class ImageLoadHandler extends Handler {

		private PlatformChatAdapter adapter;
		private ListView listView;

		public ImageLoadHandler(PlatformChatAdapter adapter, ListView listView) {
			this.adapter = adapter;
			this.listView = listView;
		}

		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			ChatAttachment attachment = (ChatAttachment) msg.obj;
			// The type is read again at delivery because the row at this position is identified by
			// position alone.
			int msgtype = adapter.getItemViewType(position);
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			// Child index is the position minus the first visible position. If the row has
			// scrolled off, getChildAt gives null and the update is dropped; the saved path still
			// lets a later bind show the file.
			View view = listView.getChildAt(position - firstvisiblePosition);

			if (view != null) {
				if (msgtype == 4) {
					ImageView ivNewsPhoto = (ImageView) view
							.findViewById(R.id.reader_app_item_photo_iv);
					ProgressBar progressBar = (ProgressBar) view
							.findViewById(R.id.item_loading_pb);
					TextView tvDownloadFailTips = (TextView) view
							.findViewById(R.id.download_fail_tips);
					progressBar.setVisibility(View.GONE);
					if (msg.what == 1) {
						tvDownloadFailTips.setVisibility(View.VISIBLE);
					} else {
						tvDownloadFailTips.setVisibility(View.GONE);
						File file = new File(attachment.getAttachpath());
						if (file.exists()) {
							ivNewsPhoto.setImageBitmap(ImageUtil.decodeImage(file
									.getAbsolutePath()));
						}
					}
				}else if(msgtype == 5){
						// findViewWithTag matches by equals on the tag set in getView, which picks
						// the top, middle or bottom slot holding this attachment.
						View itemView = (View)view.findViewWithTag(attachment);
						if(itemView != null){
							ImageView cover = null;
							ProgressBar mLoadingTips = null;
							View mLoadImageFailTips = null;
							// The top slot uses the single-news ids; middle and bottom slots use
							// the cover and loading ids.
							if(itemView.getId() == R.id.topSlot){
								cover = (ImageView) itemView
										.findViewById(R.id.reader_app_item_photo_iv);
								mLoadingTips = (ProgressBar) itemView
										.findViewById(R.id.item_loading_pb);
								mLoadImageFailTips = itemView
										.findViewById(R.id.download_fail_tips);
							}else{
								cover = (ImageView) itemView
										.findViewById(R.id.cover);
								mLoadingTips = (ProgressBar)itemView.findViewById(R.id.loading_tips);
								mLoadImageFailTips = itemView.findViewById(R.id.loadimage_fail_tips);
							}
							mLoadingTips.setVisibility(View.GONE);
							if(msg.what == 1){
								mLoadImageFailTips.setVisibility(View.VISIBLE);
							}else{
								mLoadImageFailTips.setVisibility(View.GONE);
								File file = new File(attachment.getAttachpath());
								if (file.exists()) {
									cover.setImageBitmap(ImageUtil.decodeImage(file.getAbsolutePath()));
								}
							}
					}
				}
			}
		}
	}

	/**
	 * Opens NewsViewActivity with the message pid and the attachment link as the "pid" and "url"
	 * extras.
	 */
	private class SingleNewsOnClick implements OnClickListener {

		private int pid;
		private String url;

		public SingleNewsOnClick(int pid, String url) {
			this.pid = pid;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// 启动新闻查看Activity
			Intent intent = new Intent(getContext(), NewsViewActivity.class);
			intent.putExtra("pid", pid);
			intent.putExtra("url", url);
			getContext().startActivity(intent);
		}

	}

	/**
	 * 动态格式化时间显示，如今天、昨天等
	 */
	private String formatTime(String date) {
		// Input without a dash or a space falls through and yields an empty string.
		String resultTime = "";
		if (date.indexOf("-") != -1 && date.indexOf(" ") != -1) {
			Calendar instance = Calendar.getInstance();
			int tYear = instance.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added to match the month in the formatted
			// string.
			int tMonth = instance.get(Calendar.MONTH) + 1;
			int tDay = instance.get(Calendar.DAY_OF_MONTH);
			// After today's fields are read, the calendar is moved back one day so the next branch
			// compares against yesterday, including month and year rollover.
			instance.add(Calendar.DAY_OF_MONTH, -1);

			int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
			int month = Integer.valueOf(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-")));
			int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
					date.indexOf(" ")));
			String time = date.substring(date.indexOf(" ") + 1);
			if (tYear == year && tMonth == month && tDay == day) {
				// Today becomes "今天" followed by two spaces and "HH:mm".
				resultTime = "今天" + "  " + time;
			} else if (instance.get(Calendar.YEAR) == year
					&& instance.get(Calendar.MONTH) + 1 == month
					&& instance.get(Calendar.DAY_OF_MONTH) == day) {
				// The yesterday resource text is joined directly to "HH:mm" with no separator
				// added.
				resultTime = ECloudApp.i().getResources()
						.getString(R.string.yesterday)
						+ time;
			} else if (tYear == year) {
				// Within the current year the year is dropped, leaving "MM-dd HH:mm"; older dates
				// keep the full string.
				resultTime = date.substring(date.indexOf("-") + 1);
			} else {
				resultTime = date;
			}
		}
		return resultTime;
	}
}
