/*
 * Backs a chat ListView by mapping each ChatContentModel, through its direction flag and content
 * type, to one of twelve view types, and filling the matching holder. Binding a row can also start
 * an upload of a pending outgoing file or a download of an incoming attachment. Background upload
 * and download callbacks never touch views directly. They update the model and ChatDAO, then post
 * a Message to UploaderHandler or DownloaderHandler. Each handler finds the row on screen as the
 * model's current adapter position minus the first visible position, and patches it only if it is
 * visible. Voice playback goes through the shared VoicePlayer, and decoded bitmaps live in a
 * soft-reference cache that onDestroy recycles.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.im.activity.ChatReaderActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.utils.ChatContentDownLoad;
import com.calsalia.ecloud.utils.EmoticonRegexp;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.FileUploader;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.OpenErrorFileTip;
import com.calsalia.ecloud.utils.OpenFiles;
import com.calsalia.ecloud.utils.VoicePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both the download listener and the voice callback, and registers itself for both in
 * the constructor, so onComplete, onTransferred, onError, onPlayCompletion and onPlayError all
 * land here.
 */
public class YhwyChatAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Animation of the voice icon most recently started by startVoicePlay. Only one reference is
	 * kept, so stopVoicePlay can only stop the latest one.
	 */
	private AnimationDrawable animationDrawable;
	private ChatDAO chatDao;
	/**
	 * Used to turn an adapter position into an on-screen child. The child index is the position
	 * minus getFirstVisiblePosition(), and getChildAt returns null when that row is scrolled off.
	 */
	private final ListView listView;
	/**
	 * Host callbacks for resending a message, sending a read receipt, and sending a file message
	 * once it has an attachment URL.
	 */
	private IMessageSendCallBack messageSend;
	/**
	 * Shared instance from getInstance. The constructor sets this adapter as its callback.
	 */
	private VoicePlayer voicePlayer;
	/**
	 * AudioManager obtained in the constructor. VoiceClick switches its mode to in-call or
	 * ringtone before playback, and the play callbacks set it back to normal.
	 */
	private AudioManager am;
	/**
	 * Keys are either an attachment file path (message images) or a user id string (avatars). A
	 * key can be present while its SoftReference returns null after the GC has cleared it, so each
	 * lookup must check the bitmap.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;

	public void initChattype(int chatType) {
		this.chatType = chatType;
		
	}

	

	/**
	 * Both handlers are built in the constructor with the no-argument Handler constructor. They
	 * therefore run handleMessage on the thread that created the adapter, which is where the view
	 * changes happen.
	 */
	private UploaderHandler uploaderHandler;
	private DownloaderHandler downloaderHandler;

	/**
	 * retrySendMessage is called from the OK button of the resend dialog, and sendReceipt from a
	 * tap on a receipt icon. fileMessageSend is called once a file message has an attachment URL,
	 * either right after an upload succeeds or at bind time when the URL already exists.
	 */
	public interface IMessageSendCallBack {
		public void retrySendMessage(ChatContentModel message);

		public void sendReceipt(ChatContentModel message);
		
		//文件发送 包括语音 图片 文件等
		public void fileMessageSend(ChatContentModel message);
	}

	/**
	 * The handlers are built before startDownload, so the downloader's callbacks always have a
	 * handler to post to. The listener is also set before the download starts.
	 */
	public YhwyChatAdapter(Context context, IMessageSendCallBack messageSend,
			List<ChatContentModel> chatList, ListView listView) {
		super(context, 0, chatList);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		chatDao = ChatDAO.getInstance();
		dao = OrganizationDAO.getInstance();
		

		this.listView = listView;
		this.messageSend = messageSend;
		voicePlayer = VoicePlayer.getInstance();
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		
		// These are static fields, so every adapter instance and the static DownloaderHandler
		// share the values written by the most recent constructor.
		mDstWidth = context.getResources().getDimensionPixelSize(
				R.dimen.destination_width); // 低分辨率：获取图片允许显示的最大宽度

		mDstHeight = context.getResources().getDimensionPixelSize(
				R.dimen.destination_height); // 低分辨率：获取图片允许显示的最大高度

		uploaderHandler = new UploaderHandler(listView, this);
		downloaderHandler = new DownloaderHandler(listView, this);
		// Downloads queued later by downloadChatContent all run through this one
		// ChatContentDownLoad. onDestroy stops it and sets the field to null.
		contentDownLoad = new ChatContentDownLoad(context,
				ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();
	}

	/**
	 * Applies upload events from Uploader to the row showing the model. what 0 carries the percent
	 * in arg1, what 1 means failure and what 2 means success. It is a static class holding
	 * explicit list and adapter references, so it reaches ResendMsgListener through adapter.new.
	 */
	static class UploaderHandler extends Handler {
		private ChatContentModel model;
		private ListView listView;
		private YhwyChatAdapter adapter;

		UploaderHandler(ListView listView, YhwyChatAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			model = (ChatContentModel) msg.obj;
			// The position is looked up again for every message because rows may have been added
			// since the upload began. If the model has left the list, getPosition gives -1, the
			// child index goes negative, getChildAt returns null and the message is dropped.
			// Example: position 25 with first visible 20 gives child 5.
			int position = adapter.getPosition(model); // 每次需要重新获取
			int contenttype = model.getContenttype();
			int what = msg.what;
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - firstvisiblePosition);
			if (view != null) {
				// Only image rows (content type 1) carry the transfer overlay and percentage text.
				// Failure and success both hide them, while progress shows them with arg1 followed
				// by a percent sign.
				if (contenttype == 1) {
					ImageView ivImageTrans = (ImageView) view
							.findViewById(R.id.ivImageTrans);
					TextView tvImageProgress = (TextView) view
							.findViewById(R.id.tvImageProgress);
					// Only the text view is null-checked. The overlay image is assumed to sit in
					// the same layout whenever the text view does.
					if (tvImageProgress != null) {
						if (what == 0) {
							ivImageTrans.setVisibility(View.VISIBLE);
							tvImageProgress.setVisibility(View.VISIBLE);
							tvImageProgress.setText(msg.arg1 + "%");
						} else if (what == 1) {
							ivImageTrans.setVisibility(View.INVISIBLE);
							tvImageProgress.setVisibility(View.INVISIBLE);
						} else if (what == 2) {
							ivImageTrans.setVisibility(View.INVISIBLE);
							tvImageProgress.setVisibility(View.INVISIBLE);
						}
					}
				} 
				//0：上传进度  1：上传失败  2：上传成功
				if (what == 1) {
					ImageView ivSendStatus = (ImageView) view
							.findViewById(R.id.ivSendStatus);

					if (ivSendStatus != null) {
						ivSendStatus.setVisibility(View.VISIBLE);
						ivSendStatus.setOnClickListener(adapter.new ResendMsgListener(
								model));
					}

					ProgressBar sendProgress = (ProgressBar) view
							.findViewById(R.id.sendProgress);
					if (sendProgress != null) {
						sendProgress.setVisibility(View.GONE);
					}

				}

			}
		}
	}

	/**
	 * Applies download events posted by onComplete (what 1), onTransferred (what 2, percent in
	 * arg1) and onError (what 3) to the visible row for the model, found the same way as in
	 * UploaderHandler.
	 */
	static class DownloaderHandler extends Handler {
		private ListView listView;
		private YhwyChatAdapter adapter;

		DownloaderHandler(ListView listView, YhwyChatAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			ChatContentModel model = (ChatContentModel) msg.obj;
			int conenttype = model.getContenttype();
			int position = adapter.getPosition(model);
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - firstvisiblePosition);
			if (view != null) {
				int what = msg.what;
				if (what == 1) {
					// Incoming rows hide the retry-download icon that an earlier failure may have
					// shown.
					if (model.getFromToFlag() == 1) {
						ImageView ivDownloadStatus = (ImageView) view
								.findViewById(R.id.ivDownloadStatus);
						if (ivDownloadStatus != null) {
							ivDownloadStatus.setVisibility(View.GONE);
						}
					}
					// Long text: onComplete has already replaced the model's content with the text
					// of the downloaded file before posting, so showLongTextMessage renders the
					// downloaded text. The receipt note is added when receipt is 1.
					if (conenttype == 7) {
						TextView tvChatContent = (TextView) view
								.findViewById(R.id.tvChatContent);
						ProgressBar tvReload = (ProgressBar) view
								.findViewById(R.id.ivloadingBar);
						tvReload.setVisibility(View.GONE);

						boolean showReceipt = false;

						if (model.getReceipt() == 1) {
							showReceipt = true;
						}
						adapter.showLongTextMessage(model, tvChatContent,
								showReceipt);

					} else if (conenttype == 1) {
						ProgressBar tvReload = (ProgressBar) view
								.findViewById(R.id.ivloadingBar);
						tvReload.setVisibility(View.GONE);
						ImageView ivImageIco = (ImageView) view
								.findViewById(R.id.ivImageIco);
						// Image: decodes the downloaded file within the shared maximum size and
						// caches it under its path, so a later showImageMessage for the same path
						// reuses it.
						File imageFile = new File(model.getAttachment());
						Bitmap bitmap = FileHelper.readImageFile(imageFile,
								mDstWidth, mDstHeight);
						if (bitmap != null) {
							adapter.imageCache
									.put(model.getAttachment(),
											new SoftReference<Bitmap>(
													bitmap));
						}
						// Runs even when decoding failed, in which case the null bitmap clears the
						// image.
						ivImageIco.setImageBitmap(bitmap);
					} else if (conenttype == 2) {
						ProgressBar tvReload = (ProgressBar) view
								.findViewById(R.id.ivloadingBar);
						tvReload.setVisibility(View.GONE);
						// Voice: for incoming rows the new flag stays until listenflag is 1. The
						// click listener is attached here because getView sets none while the
						// attachment path is still empty.
						if (model.getFromToFlag() == 1) {
							ImageView ivNewFlag = (ImageView) view
									.findViewById(R.id.ivNewFlag);
							if (ivNewFlag != null) {
								int listenflag = model.getListenflag();
								ivNewFlag.setVisibility(
										listenflag == 1 ? View.GONE
												: View.VISIBLE);
							}
						}

						FrameLayout voiceLayout = (FrameLayout) view
								.findViewById(R.id.voiceLayout);
						voiceLayout.setOnClickListener(adapter.new VoiceClick(
								model));
					} else if (conenttype == 4) {	
						ImageView ivAttachmentTrans = (ImageView) view
								.findViewById(R.id.ivAttachmentTrans);
						TextView tvAttachmentProgress = (TextView) view
								.findViewById(R.id.tvAttachmentProgress);
						ImageView ivAttachmentIco = (ImageView) view
								.findViewById(R.id.ivAttachmentIco);
						ivAttachmentTrans.setVisibility(View.GONE);
						tvAttachmentProgress.setVisibility(View.GONE);
						ivAttachmentIco
								.setImageResource(R.drawable.attachment_ok);
						Toast.makeText(ECloudApp.i(),
								model.getAttachmentName() + "下载成功",
								Toast.LENGTH_SHORT).show();

					}

				} else if (what == 2) {
					// Progress is drawn only for attachment rows. Progress messages for other
					// content types change nothing.
					if (conenttype == 4) {
						ImageView ivAttachmentTrans = (ImageView) view
								.findViewById(R.id.ivAttachmentTrans);
						TextView tvAttachmentProgress = (TextView) view
								.findViewById(R.id.tvAttachmentProgress);
						ivAttachmentTrans.setVisibility(View.VISIBLE);
						tvAttachmentProgress.setVisibility(View.VISIBLE);
						tvAttachmentProgress.setText(msg.arg1 + "%");
					} 
				} else if (what == 3) {
					// An attachment failure only hides the overlay and shows a toast. onError does
					// not set send flag 100 for attachments, so no retry icon appears, and tapping
					// the attachment icon goes through AttachmentClick, which downloads again.
					if (conenttype == 4) {
						ImageView ivAttachmentTrans = (ImageView) view
								.findViewById(R.id.ivAttachmentTrans);
						TextView tvAttachmentProgress = (TextView) view
								.findViewById(R.id.tvAttachmentProgress);
						ivAttachmentTrans.setVisibility(View.GONE);
						tvAttachmentProgress.setVisibility(View.GONE);
						Toast.makeText(ECloudApp.i(),
								model.getAttachmentName() + "下载失败",
								Toast.LENGTH_SHORT).show();
					} else {
						
						// Other types hide the spinner. Incoming rows show the retry icon wired to
						// ReLoadMsgListener, and also hide the voice new flag or the long-text
						// receipt icon.
						ProgressBar tvReload = (ProgressBar) view
								.findViewById(R.id.ivloadingBar);
						if(tvReload!=null){
							tvReload.setVisibility(View.GONE);
						}
						
						if (model.getFromToFlag() == 1) {
							ImageView ivDownloadStatus = (ImageView) view
									.findViewById(R.id.ivDownloadStatus);
							if (ivDownloadStatus != null) {
								ivDownloadStatus.setVisibility(View.VISIBLE);
								ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(
										model));
							}
							if (conenttype == 2) {
								ImageView ivNewFlag = (ImageView) view
										.findViewById(R.id.ivNewFlag);
								if (ivNewFlag != null) {
									ivNewFlag.setVisibility(View.GONE);
								}
							}
							if (conenttype == 7) {
								ImageView ivReceipt = (ImageView) view
										.findViewById(R.id.ivReceipt);
								if (ivReceipt != null) {
									ivReceipt.setVisibility(View.GONE);
								}
							}
						}

					}
				}
			}
		}
	}

	/**
	 * The maximum width and height for decoded message images, read from dimension resources in
	 * the constructor.
	 */
	private static int mDstWidth;
	private static int mDstHeight;

	/**
	 * Outgoing messages (fromToFlag 2) get odd types 1, 3, 5, 7 and 9 for content 0, 1, 2, 4 and
	 * 7. Incoming messages (fromToFlag 1) get the even types 2 to 10 for the same content, and 11
	 * for content 100. Any other pair gives 0, which getView renders as an empty View. Example: an
	 * incoming image (flag 1, content 1) gives 4.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatContentModel model = getItem(position);
		if (model.getFromToFlag() == 2) {
			if (model.getContenttype() == 0) {
				return 1;
			} else if (model.getContenttype() == 1) {
				return 3;
			} else if (model.getContenttype() == 2) {
				return 5;

			} else if (model.getContenttype() == 4) {
				return 7;

			} else if (model.getContenttype() == 7) {
				return 9;

			}

		} else if (model.getFromToFlag() == 1) {
			if (model.getContenttype() == 0) {
				return 2;
			} else if (model.getContenttype() == 1) {
				return 4;
			} else if (model.getContenttype() == 2) {
				return 6;
			} else if (model.getContenttype() == 4) {
				return 8;
			} else if (model.getContenttype() == 7) {
				return 10;
			} else if (model.getContenttype() == 100) {
				return 11;
			}
		}
		return 0;
	}

	/**
	 * Must stay one above the highest type returned by getItemViewType, because the recycler
	 * indexes its pools by type.
	 */
	@Override
	public int getViewTypeCount() {
		return 12;
	}

	/**
	 * Builds or reuses the row for its type, binds the shared header (avatar, name, date), then
	 * binds type-specific state. Binding can start an upload, a download or a receipt update in
	 * the DAO as a side effect.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int msgtype = getItemViewType(position);
		// Type 0 rows are returned as given, and an empty placeholder view is made when no
		// recycled view is passed in.
		if (msgtype == 0) {
			if (convertView == null) {
				convertView = new View(mContext);
			}
			return convertView;
		}

		ChatItemHolder holder = null;
		ChatItemNoticeHolder noticeHolder = null;

		// A new view gets its layout inflated and a holder stored as its tag. A recycled view
		// comes from the same type's pool, so the cast of its tag below matches the holder created
		// for that type.
		if (convertView == null) {
			if (msgtype == 1) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
			} else if (msgtype == 3) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
			} else if (msgtype == 5) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
			} else if (msgtype == 7) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
			} else if (msgtype == 9) {
				convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
			} else if (msgtype == 11) {
				convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
			}

			else if (msgtype == 2) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
			} else if (msgtype == 4) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
			} else if (msgtype == 6) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
			} else if (msgtype == 8) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
			} else if (msgtype == 10) {
				convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
			}

			// Short text and long text share ChatItemTextHolder. Every remaining inflated type,
			// which here is only 11, gets the notice holder.
			if (msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10) {
				holder = new ChatItemTextHolder(convertView);
				convertView.setTag(holder);
			} else if (msgtype == 3 || msgtype == 4) {
				holder = new ChatItemImageHolder(convertView);
				convertView.setTag(holder);
			} else if (msgtype == 5 || msgtype == 6) {
				holder = new ChatItemVoiceHolder(convertView);
				convertView.setTag(holder);
			} else if (msgtype == 7 || msgtype == 8) {
				holder = new ChatItemAttachHolder(convertView);
				convertView.setTag(holder);
			} else {
				noticeHolder = new ChatItemNoticeHolder(convertView);
				convertView.setTag(noticeHolder);
			}
		} else {
			if (msgtype == 11) {
				noticeHolder = (ChatItemNoticeHolder) convertView.getTag();
			} else {
				holder = (ChatItemHolder) convertView.getTag();
			}

		}

		ChatContentModel chatContentModel = getItem(position);
		if (msgtype != 11) {
			this.showUserAlbum(chatContentModel, holder, msgtype);
			// The user id is stored as the avatar's tag so that the shared albumOnClick can read
			// it back.
			holder.getIvUserAlbum().setTag(chatContentModel.getUserid());
			holder.getIvUserAlbum().setOnClickListener(albumOnClick);

			holder.getTvUserName().setText(chatContentModel.getUsername());

			// An empty date string hides the date header. Any other value shows it.
			if ("".equals(chatContentModel.getChatdate())) {
				holder.getTvChatDate().setVisibility(View.GONE);
			} else {
				holder.getTvChatDate().setVisibility(View.VISIBLE);
			}
			holder.getTvChatDate().setText(chatContentModel.getChatdate());

		} else {
			if (msgtype == 11) {

				if ("".equals(chatContentModel.getChatdate())) {
					noticeHolder.getTvChatDate().setVisibility(View.GONE);
				} else {
					noticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
				}
				noticeHolder.getTvChatDate().setText(
						chatContentModel.getChatdate());

				
			}
		}

		// Send state for outgoing text, image, voice and long text. Send flag 1 or 4 shows the
		// spinner, 2 shows the failure icon wired to the resend dialog, and any other value shows
		// neither. Both are reset first because the view may be recycled.
		if (msgtype == 1 || msgtype == 3 || msgtype == 5 || msgtype == 9) {
			holder.getSendProgress().setVisibility(View.GONE);
			holder.getIvSendStatus().setVisibility(View.GONE);
			if (chatContentModel.getSendflag() == 1
					|| chatContentModel.getSendflag() == 4) {
				holder.getSendProgress().setVisibility(View.VISIBLE);
			} else if (chatContentModel.getSendflag() == 2) {
				holder.getIvSendStatus().setVisibility(View.VISIBLE);
				holder.getIvSendStatus().setOnClickListener(new ResendMsgListener(chatContentModel));
			}
		}

		if (msgtype == 1 || msgtype == 2) {
			ChatItemTextHolder textholder = (ChatItemTextHolder) holder;
			boolean showReceipt = false;
			// A receipt is only offered on incoming short text. Showing it writes 2 to the stored
			// receipt flag, while the in-memory model keeps 1, so the icon stays while this list
			// holds the model.
			if(msgtype==2){
				if(chatContentModel.getReceipt()==1){
					showReceipt = true;
				} 
				if(showReceipt){
					textholder.getIvReceipt().setVisibility(View.VISIBLE);
					textholder.getIvReceipt().setOnClickListener(new ReceiptClickListener(chatContentModel));
					chatDao.updateReceiptFlag(String.valueOf(chatContentModel.getId()), 2);
				}else{
					textholder.getIvReceipt().setVisibility(View.GONE);
					textholder.getIvReceipt().setOnClickListener(null);
				}
			}
			showTextMessage(chatContentModel, textholder.getTvChatContent(),showReceipt);
		} else if (msgtype == 9 || msgtype == 10) {
			ChatItemTextHolder textholder = (ChatItemTextHolder) holder;
			textholder.getIvloadingBar().setVisibility(View.GONE);
			boolean showReceipt = false;
			// Send flag 1 with no URL means the file is not uploaded yet. The flag is set to 4 (in
			// memory only) before uploading, so a rebind during the upload shows the spinner and
			// does not start a second upload. With a URL present, the file message is just handed
			// to the host.
			if (msgtype == 9) {
				if (chatContentModel.getSendflag() == 1) {
					if (TextUtils
							.isEmpty(chatContentModel.getAttachmentUrl())) {
						chatContentModel.setSendflag(4);
						new Uploader(chatContentModel, 2).upload();
					} else {
						messageSend.fileMessageSend(chatContentModel);
					}

				}
			} else if (msgtype == 10) {
				textholder.getIvReceipt().setVisibility(View.GONE);
				textholder.getIvDownloadStatus().setVisibility(View.GONE);
				// Send flag 100 is written by onError for incoming downloads that failed. The row
				// then shows a retry icon instead of downloading again automatically.
				if (chatContentModel.getSendflag() == 100) {
					textholder.getIvDownloadStatus().setVisibility(View.VISIBLE);
					textholder.getIvDownloadStatus().setOnClickListener(
							new ReLoadMsgListener(chatContentModel));
				}
				if (chatContentModel.getReceipt() == 1) {
					showReceipt = true;
				}
				if (showReceipt) {
					textholder.getIvReceipt().setVisibility(View.VISIBLE);
					textholder.getIvReceipt().setOnClickListener(
							new ReceiptClickListener(chatContentModel));
					chatDao.updateReceiptFlag(
							String.valueOf(chatContentModel.getId()), 2);
				}
			}
			// An empty local path with a URL means the content is not downloaded yet. The text is
			// blanked and a download is queued, unless an earlier one failed (flag 100), in which
			// case the user must tap retry.
			if (TextUtils.isEmpty(chatContentModel.getAttachment())
					&& !TextUtils.isEmpty(chatContentModel.getAttachmentUrl())) {
				textholder.getTvChatContent().setText("");
				if (chatContentModel.getSendflag() != 100) {
					textholder.getIvloadingBar().setVisibility(View.VISIBLE);
					downloadChatContent(chatContentModel);
				}
			} else {
				showLongTextMessage(chatContentModel,
						textholder.getTvChatContent(), showReceipt);
			}

		} else if (msgtype == 3 || msgtype == 4) {
			ChatItemImageHolder imageholder = (ChatItemImageHolder) holder;
			imageholder.getIvloadingBar().setVisibility(View.GONE);
			if (msgtype == 3) {
				// The upload overlay is hidden on every bind. Only UploaderHandler progress
				// messages show it again.
				imageholder.getIvImageTrans().setVisibility(View.GONE);
				imageholder.getTvImageProgress().setVisibility(View.GONE);
				if (chatContentModel.getSendflag() == 1) {
					if (TextUtils
							.isEmpty(chatContentModel.getAttachmentUrl())) {
						// 文件为上传完成，重新上传文件
						chatContentModel.setSendflag(4);
						// Images are uploaded with file type 0, while long text and voice use 2.
						new Uploader(chatContentModel, 0)
								.upload();
					} else {
						// 文件已经上传完成，直接发送文本消息
						messageSend.fileMessageSend(chatContentModel);
					}

				}

			} else if (msgtype == 4) {
				imageholder.getIvDownloadStatus().setVisibility(View.GONE);
				if (chatContentModel.getSendflag() == 100) {
					imageholder.getIvDownloadStatus().setVisibility(
							View.VISIBLE);
					imageholder.getIvDownloadStatus().setOnClickListener(
							new ReLoadMsgListener(chatContentModel));
				}

			}
			// Until the image is downloaded, the default icon is shown. A failed download (flag
			// 100) is not retried here.
			if (TextUtils.isEmpty(chatContentModel.getAttachment())
					&& !TextUtils.isEmpty(chatContentModel.getAttachmentUrl())) {
				
				imageholder.getIvImageIco().setImageResource(
						R.drawable.default_image_icon);
				chatContentModel.setIsthumbnail(1);
				if (chatContentModel.getSendflag() != 100) {
					imageholder.getIvloadingBar().setVisibility(View.VISIBLE);
					downloadChatContent(chatContentModel);
				}
			} else {
				showImageMessage(chatContentModel, imageholder);
			}

		} else if (msgtype == 5 || msgtype == 6) {
			ChatItemVoiceHolder voiceholder = (ChatItemVoiceHolder) holder;
			// Duration text with a double-quote suffix. The padding grows by 5 px per unit of
			// attachment size minus 10: on the right for outgoing rows and on the left for
			// incoming ones. Example: size 10 gives 40 px.
			voiceholder.getTvVoiceSize().setText(
					chatContentModel.getAttachmentSize() + "\"");
			TextView tvVoiceSize = voiceholder.getTvVoiceSize();
			if (msgtype == 5) {
				tvVoiceSize.setPadding(tvVoiceSize.getPaddingLeft(),
						tvVoiceSize.getPaddingTop(),
						chatContentModel.getAttachmentSize() * 5 - 10,
						tvVoiceSize.getPaddingBottom());
				if (chatContentModel.getSendflag() == 1) {
					if (TextUtils
							.isEmpty(chatContentModel.getAttachmentUrl())) {
						// 文件为上传完成，重新上传文件
						chatContentModel.setSendflag(4);
						new Uploader(chatContentModel, 2)
								.upload();
					} else {
						// 文件已经上传完成，直接发送文本消息
						messageSend.fileMessageSend(chatContentModel);
					}
				}

			} else if (msgtype == 6) {
				// For incoming voice, a failed download (flag 100) shows the retry icon and hides
				// the new flag. Otherwise the new flag shows until listenflag is 1.
				voiceholder.getIvDownloadStatus().setVisibility(View.GONE);
				voiceholder.getIvloadingBar().setVisibility(View.GONE);
				if (chatContentModel.getSendflag() == 100) {
					voiceholder.getIvDownloadStatus()
							.setVisibility(View.VISIBLE);
					voiceholder.getIvNewFlag().setVisibility(View.GONE);
					voiceholder.getIvDownloadStatus().setOnClickListener(
							new ReLoadMsgListener(chatContentModel));
				} else {
					int listenflag = chatContentModel.getListenflag();
					voiceholder.getIvNewFlag().setVisibility(
							listenflag == 1 ? View.GONE : View.VISIBLE);
				}
				tvVoiceSize.setPadding(
						chatContentModel.getAttachmentSize() * 5 - 10,
						tvVoiceSize.getPaddingTop(),
						tvVoiceSize.getPaddingRight(),
						tvVoiceSize.getPaddingBottom());
				// A voice file is downloaded automatically only when it is missing locally, has a
				// URL, and has not already failed.
				if (chatContentModel.getSendflag() != 100
						&& TextUtils.isEmpty(chatContentModel.getAttachment())
						&& !TextUtils.isEmpty(chatContentModel
								.getAttachmentUrl())) {
					voiceholder.getIvloadingBar().setVisibility(View.VISIBLE);
					downloadChatContent(chatContentModel);
				}

			}

			// The play click is attached only when a local path exists, and cleared otherwise so a
			// recycled row does not keep an old listener.
			if (!TextUtils.isEmpty(chatContentModel.getAttachment())) {
				voiceholder.getVoiceLayout().setOnClickListener(
						new VoiceClick(chatContentModel));
			} else {
				voiceholder.getVoiceLayout().setOnClickListener(null);
			}

			// Returning true consumes the long press, so no click follows the context menu.
			voiceholder.getVoiceLayout().setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							v.showContextMenu();
							return true;
						}
					});

		} else if (msgtype == 7 || msgtype == 8) {
			ChatItemAttachHolder attachholder = (ChatItemAttachHolder) holder;
			//附件
			String attachmentName = chatContentModel.getAttachmentName();
			// The attachment size is divided by 1024 to get KB, and shown in M once above 1024 KB.
			// Example: 2621440 gives 2560 KB, shown as (2.50M). The #.00 pattern drops the leading
			// zero, so 512 gives (.50KB).
			DecimalFormat df = new DecimalFormat("#.00");
			float attachmentSize = (Float.valueOf(chatContentModel
					.getAttachmentSize())) / 1024;

			attachholder.getTvAttachmentDesc().setText(attachmentName);
			if (attachmentSize > 1024) {
				attachholder.getTvAttachmentDesc().append(
						"(" + df.format(attachmentSize / 1024) + "M)");
			} else {
				attachholder.getTvAttachmentDesc().append(
						"(" + df.format(attachmentSize) + "KB)");
			}

			// The icon shows the downloaded drawable whenever a local path is set. AttachmentClick
			// opens the file or downloads it.
			if (!TextUtils.isEmpty(chatContentModel.getAttachment())) {
				attachholder.getIvAttachmentIco().setImageResource(
						R.drawable.attachment_ok);
			} else {
				attachholder.getIvAttachmentIco().setImageResource(
						R.drawable.attachment);
			}
			attachholder.getIvAttachmentIco().setOnClickListener(
					new AttachmentClick(chatContentModel));

		} else if (msgtype == 11) {
			noticeHolder.getTvChatNotice().setText(
					chatContentModel.getContent());
		} else if (msgtype != 11
				&& holder.getYhbyView() != null) {
			holder.getYhbyView().setVisibility(View.GONE);
		}
		// Every row that reaches this point hides yhby_view, so each layout inflated above must
		// contain that id.
		convertView.findViewById(R.id.yhby_view).setVisibility(View.GONE);
		return convertView;
	}


	/**
	 * Refreshes only the send spinner and failure icon of one visible outgoing row, without a full
	 * rebind. Flag 2 shows the failure icon and 1 the spinner; unlike getView, flag 4 shows
	 * nothing here. Rows that are off screen or incoming are left alone.
	 */
	public void notifyItemDataChanged(int position) {
		int firstvisiblePosition = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(position - firstvisiblePosition);
		if (view != null) {
			ChatContentModel model = getItem(position);
			if (model.getFromToFlag() == 2) {
				if (view != null) {
					ImageView ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
					ProgressBar sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
					ivSendStatus.setVisibility(View.GONE);
					sendProgress.setVisibility(View.GONE);
					if (model.getSendflag() == 2) {
						ivSendStatus.setVisibility(View.VISIBLE);
						ivSendStatus.setOnClickListener(new ResendMsgListener(model));
					} else if (model.getSendflag() == 1) {
						sendProgress.setVisibility(View.VISIBLE);
					}
					view.findViewById(R.id.yhby_view).setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private int chatType;

	

	/**
	 * Recycles every cached bitmap still held and clears the cache. It then stops the downloader
	 * and drops it, and stops voice playback. Nothing here unregisters the voice callback.
	 */
	public void onDestroy() {
		for (SoftReference<Bitmap> sr : imageCache.values()) {
			Bitmap bitmap = sr.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
		if (contentDownLoad != null) {
			contentDownLoad.stopDownload();
		}
		contentDownLoad = null;

		if (voicePlayer != null) {
			voicePlayer.stop();
		}

	}

	/**
	 * Shows the avatar for the message's user. The default status icon is used when there is no
	 * local album time and no album file. Otherwise the bitmap comes from the cache or is read
	 * from storage and cached, turned gray when the login type is 0, and given rounded corners.
	 * Incoming rows also set the status icon.
	 */
	private void showUserAlbum(ChatContentModel model, ChatItemHolder holder,
			int msgtype) {
		String userid = String.valueOf(model.getUserid());
		int localalbumtime = dao.getAlbumUpdateTime(model.getUserid());
		dao.getSerAlbumUpdateTime(model.getUserid());
		int logintype = ECloudApp.i().getUserLogintype(model.getUserid());
		int onlinetype = ECloudApp.i().getUserOnLineType(model.getUserid());
		if (localalbumtime == 0 && "".equals(FileHelper.getAlbum(model.getUserid()))) {
		    // 本地如果不存在人员头像，显示默认头像
			int resid = ImageUtil.getUserStatusRes(model.getUserid(), model.getUserSex());
			holder.getIvUserAlbum().setImageResource(resid);

		} else {
			Bitmap bitmap = null;

			if (imageCache.containsKey(userid)) {
				SoftReference<Bitmap> sr = imageCache.get(userid);
				bitmap = sr.get();
				// A cached bitmap is shown at once, then replaced below with the processed copy.
				// The cache keeps the unprocessed bitmap, so gray and rounding are applied on
				// every bind.
				holder.getIvUserAlbum().setImageBitmap(bitmap);
			}

			if (bitmap == null) {

				bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120,
						1);
				if (bitmap != null) {
					imageCache.put(userid, new SoftReference<Bitmap>(bitmap));

				}
			}

			if (bitmap == null) {
			    // 本地不存在人员头像，显示默认头像
				int resid = ImageUtil.getUserStatusRes(model.getUserid(), model.getUserSex());
				holder.getIvUserAlbum().setImageResource(resid);
			} else {
			    // 判断该人员在线还是不在线
				if (logintype == 0) {
					bitmap = ImageUtil.getGray(bitmap);
				}
				bitmap = ImageUtil.toRoundCorner(bitmap, 10);
				holder.getIvUserAlbum().setImageBitmap(bitmap);
			}

		}
		

		// Only incoming types have the status icon. onlinetype 2 shows the leave drawable; login
		// type 1 or 2 shows the icon with whatever drawable it already has; anything else hides
		// it.
		if(msgtype == 2||msgtype ==4||msgtype ==6||msgtype ==8||msgtype ==10){
			if(onlinetype == 2){
				holder.getIvLeaveIco().setVisibility(View.VISIBLE);
				holder.getIvLeaveIco().setImageResource(R.drawable.state_leave);
			}else if (logintype == 1||logintype == 2) {
				holder.getIvLeaveIco().setVisibility(View.VISIBLE);
			} else {
				holder.getIvLeaveIco().setVisibility(View.GONE);
			}
		}
		
	
	}

	/**
	 * Shared by all avatars. It reads the user id from the view's tag and opens the contact view
	 * only if OrganizationDAO has short info for that id.
	 */
	private View.OnClickListener albumOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tempuserid = Integer.valueOf(v.getTag().toString());
			if (OrganizationDAO.getInstance().getUserShortInfo(tempuserid) != null) {
				Intent intent = new Intent(getContext(),
						ContactViewActivity.class);
				intent.putExtra("userid",
						Integer.valueOf(v.getTag().toString()));
				getContext().startActivity(intent);

			}
		}
	};

	/**
	 * Resolves each img source name through ConstantModel.name_face_mapping to a drawable
	 * resource, and returns null for unknown names. The bounds start at 5,5, so a 40-px-wide
	 * emoticon occupies the box from 5 to 40.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable emoticon = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				emoticon = getContext().getResources().getDrawable(sourceid);
				emoticon.setBounds(5, 5, emoticon.getIntrinsicWidth(),
						emoticon.getIntrinsicHeight());

			}

			return emoticon;
		}

	};

	/**
	 * The order of the replacements matters. The & and angle brackets are escaped before the line
	 * breaks become <br/> and spaces become &nbsp;. Escaping & after that would turn &nbsp; into
	 * &amp;nbsp; and show it literally.
	 */
	private void showTextMessage(ChatContentModel contentModel, TextView view,
			boolean showReceipt) {

		// Example: a<b, a newline, then c d becomes a&lt;b<br/>c&nbsp;&nbsp;d, since each space
		// becomes two non-breaking spaces. The result passes through EmoticonRegexp and is parsed
		// with imageGetter.
		String Message = contentModel.getContent()
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\r", "<br/>").replace("\n", "<br/>")
				.replace(" ", "&nbsp;&nbsp;");
		Message = EmoticonRegexp.findEmoticon(Message);
		if (showReceipt) {
			Message += String.format(receiptStr, contentModel.getUsername());
		}
		view.setText(Html.fromHtml(Message, imageGetter, null));

	}

	/**
	 * The %s receives the sender's user name. The note goes on a new line in red.
	 */
	private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";

	/**
	 * Unlike showTextMessage, this resolves no emoticons.
	 */
	private void showLongTextMessage(ChatContentModel contentModel,
			TextView view, boolean showReceipt) {
		// The escaping is the same as in showTextMessage, but the result is parsed with no image
		// getter.
		String Message = contentModel.getContent()
					.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\r", "<br/>").replace("\n", "<br/>")
					.replace(" ", "&nbsp;&nbsp;");

		if (showReceipt) {
			Message += String.format(receiptStr, contentModel.getUsername());
		}

		view.setText(Html.fromHtml(Message, null, null));

	}

	/**
	 * Returns true at the first ending that matches. The test is case-sensitive, so report.PDF
	 * does not match .pdf unless the array also lists .PDF. An empty array gives false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean found = false;

		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {

				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks the image up in the cache by its file path. Otherwise it decodes the file within the
	 * shared maximum size and caches the result. The default icon is used when decoding gives
	 * nothing.
	 */
	private void showImageMessage(ChatContentModel model, ChatItemImageHolder holder) {
		Bitmap bitmap = null;
		if (imageCache.containsKey(model.getAttachment())) {
			SoftReference<Bitmap> sr = imageCache.get(model.getAttachment());
			bitmap = sr.get();
		}
		if (bitmap == null) {
			File imageFile = new File(model.getAttachment());
			bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
			if (bitmap != null) {
				imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if (bitmap != null) {
			holder.getIvImageIco().setImageBitmap(bitmap);
		} else {
			holder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
		}
	}

	/**
	 * Needs a mounted SD card. If the attachment is not yet downloaded, the network type decides
	 * what happens: none shows a toast, mobile asks for confirmation with the file name, and any
	 * other type downloads at once. If it is already downloaded, the file is opened by extension.
	 */
	private class AttachmentClick implements View.OnClickListener {
		private ChatContentModel model;

		public AttachmentClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(model.getAttachment())
					&& !TextUtils.isEmpty(model.getAttachmentUrl())) {
				// NetworkUtil reports the connection as a string, compared here against none and
				// mobile.
				if (NetworkUtil.isNetworkAvailable().equals("none")) {
					Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
							Toast.LENGTH_SHORT).show();
				} else if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setMessage(String.format(
							mContext.getResources().getString(
									R.string.network_type_hint),model.getAttachmentName()));
					builder.setTitle(mContext.getResources().getString(
							R.string.hint));
					builder.setPositiveButton(
							mContext.getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									downloadChatContent(model);
									
								}

							});
					builder.setNegativeButton(
							mContext.getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					
					builder.create().show();
				} else {
					downloadChatContent(model);
				}
				return;
			}
			if (!TextUtils.isEmpty(model.getAttachment())) {
				File filename = new File(model.getAttachment());
				if (!filename.exists()) {
					Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT)
							.show();
				} else {
					String filenameTemp = filename.toString();
					// The extension arrays are tried in this order and the first match wins, so an
					// ending listed in two arrays opens with the earlier handler. Images open in
					// the in-app viewer with the file path.
					if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingImage))) {
						Intent intent = new Intent(getContext(),
								ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
								ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
								model.getAttachment());
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingWebText))) {
						// HTML file
						Intent intent = OpenFiles.getHtmlFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingPackage))) {
						// Android package file
						Intent intent = OpenFiles.getApkFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingAudio))) {
						// Audio file
						Intent intent = OpenFiles.getAudioFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingVideo))) {
						// Video file
						Intent intent = OpenFiles.getVideoFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingText))) {
						// Text file
						Intent intent = OpenFiles.getTextFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingPdf))) {
						// PDF file
						Intent intent = OpenFiles.getPdfFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingWord))) {
						// Word file
						Intent intent = OpenFiles.getWordFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingExcel))) {
						// Excel file
						Intent intent = OpenFiles.getExcelFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingPPT))) {
						// PPT file
						Intent intent = OpenFiles.getPPTFileIntent(filename);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(filenameTemp,
							getContext().getResources().getStringArray(
									R.array.fileEndingCSV))) {
						// CSV file
						Intent intent = OpenFiles.getCSVFileIntent(filename);
						getContext().startActivity(intent);
					} else {
						// An ending that matches none of the arrays is passed to OpenErrorFileTip
						// with the absolute path.
						OpenErrorFileTip.openhiapkBroser(getContext(),
								filename.getAbsolutePath());
					}

				}
			}
		}

	}

	/**
	 * Toggles playback. Tapping the row that is playing stops it. Tapping another row stops any
	 * current playback, then starts this one. The audio mode comes from the audioincall
	 * preference.
	 */
	private class VoiceClick implements View.OnClickListener {
		private ChatContentModel model;

		public VoiceClick(ChatContentModel model) {
			this.model = model;

		}

		@Override
		public void onClick(View v) {
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}
			File filename = new File(model.getAttachment());
			// The file must exist and be non-empty. An empty path fails this check first, so it
			// gets the missing-file toast.
			if (!filename.exists() || filename.length() == 0) {

				Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!TextUtils.isEmpty(model.getAttachment())) {
				if (voicePlayer.isPlaySelf(model)) {
					// The icon is reset through stopVoicePlay while voiceContentMode still points
					// at the old row, before the player is stopped.
					stopVoicePlay();
					voicePlayer.stop();
					am.setMode(AudioManager.MODE_NORMAL);
				} else {
					if (voicePlayer.isPlaying()) {
						stopVoicePlay();
						voicePlayer.stop();
					}
					SharedPreferences preferences = getContext()
							.getSharedPreferences(
									getContext().getResources().getString(
											R.string.packagename),
									Context.MODE_PRIVATE);
					boolean audioincall = preferences.getBoolean("audioincall",
							false);

					if (audioincall) {
						am.setMode(AudioManager.MODE_IN_CALL);
					} else {
						am.setMode(AudioManager.MODE_RINGTONE);
					}

					// voiceContentMode must be set before startVoicePlay, which finds the row
					// through it. The listen flag is written to the DAO and the model so the new
					// flag stays hidden on a rebind.
					voiceContentMode = model;
					chatDao.updateListenFlag(model.getId());
					model.setListenflag(1);
					startVoicePlay();
					voicePlayer.play(model);
				}
			}
		}
	}


	
	/**
	 * Opens the resend confirmation. The actual resend happens only when the dialog's OK button is
	 * pressed.
	 */
	private class ResendMsgListener implements View.OnClickListener {
		private ChatContentModel model;

		public ResendMsgListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			showResendDialog(model);
		}

	}


	/**
	 * Queues a download only when the SD card is mounted, getSDFreeSize reports at least 2, the
	 * local path is empty and the downloader is not already fetching this model. That last check
	 * keeps repeated binds of one row from queuing duplicates.
	 */
	private void downloadChatContent(ChatContentModel model) {

		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return;
		}

		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(model.getAttachment())) {
			boolean isDownLoading = contentDownLoad.isDownLoading(model);
			System.out.println("isDownLoading:" + isDownLoading);
			if (!isDownLoading) {
				contentDownLoad.addDownload(model);
			}

		}

	}

	/**
	 * Retries a failed download. It acts only when the content is still missing and has a URL, and
	 * only if the row is on screen. It shows the spinner, then queues the download. Send flag 100
	 * stays until onComplete sets it back to 0.
	 */
	private class ReLoadMsgListener implements View.OnClickListener {
		private ChatContentModel model;

		public ReLoadMsgListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {

			if (TextUtils.isEmpty(model.getAttachment())
					&& !TextUtils.isEmpty(model.getAttachmentUrl())) {
				int position = getPosition(model);
				int firstvisiblePosition = listView.getFirstVisiblePosition();
				View view = listView
						.getChildAt(position - firstvisiblePosition);
				if (view != null) {
					ProgressBar tvReload = (ProgressBar) view
							.findViewById(R.id.ivloadingBar);
					if (tvReload != null) {
						tvReload.setVisibility(View.VISIBLE);
					}
					downloadChatContent(model);
				}

			}
		}

	}

	/**
	 * Forwards a tap on the receipt icon to the host's sendReceipt.
	 */
	private class ReceiptClickListener implements View.OnClickListener {
		private ChatContentModel model;

		public ReceiptClickListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			messageSend.sendReceipt(model);

		}

	}

	

	/**
	 * Wraps FileUploader for one model. The fileType default of 1 is always overwritten by the
	 * constructor argument.
	 */
	private class Uploader {
		private int fileType = 1;
		private final ChatContentModel model;

		public Uploader(ChatContentModel model, int fileType) {
			this.model = model;
			this.fileType = fileType;
		}

		/**
		 * Execute upload.
		 */
		public void upload() {

			final FileUploader fileupload = new FileUploader(
					new FileUploader.UploadListener() {

						@Override
						public void onTransferred(int num) {

							// obtainMessage(0, num, num) sets what to 0 and both args to num.
							// UploaderHandler reads only arg1, as the percent.
							Message message = uploaderHandler.obtainMessage(0,
									num, num);
							message.obj = model;
							uploaderHandler.sendMessage(message);

						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onSuccess(String datatobeUploaded) {
							model.setAttachmentUrl(datatobeUploaded);
							chatDao.updateAttachmentUrl(model.getId(),
									datatobeUploaded);
							messageSend.fileMessageSend(model);
							Message message = uploaderHandler.obtainMessage();
							message.obj = model;
							message.what = 2;
							uploaderHandler.sendMessage(message);
							
							if (model.getContenttype() == 7) {
								File file = new File(
										model.getAttachment());
								if (file.exists()) {
									file.delete();
								}
							}
							
						}

						@Override
						public void onError() {
							// Send flag 2 is written to both the model and the DAO, so later binds
							// show the resend icon. The what 1 message updates the visible row
							// right away.
							model.setSendflag(2);
							chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
							Message message = uploaderHandler.obtainMessage();
							message.obj = model;
							message.what = 1;
							uploaderHandler.sendMessage(message);
						}

					}, fileType, getContext());

			// Uploads the file at the model's attachment path.
			fileupload.upload(null, model.getAttachment());
		}
	}

	/**
	 * chat content download callback
	 */
	@Override
	public void onComplete(final ChatContentModel chatContent) {

		// A successful download clears the failure flag 100 back to 0 for incoming messages, in
		// both the model and the DAO.
		if (chatContent.getFromToFlag() == 1
				&& chatContent.getSendflag() == 100) {
			chatContent.setSendflag(0);
			chatDao.updateSendStatus(String.valueOf(chatContent.getId()),
					0);
		}
		// Long text is read line by line, with a newline added after each line, so a\r\nb becomes
		// a\nb\n. The text goes into the model and the DAO, and the file is deleted in the finally
		// block even when reading fails.
		if (chatContent.getContenttype() == 7) {
			File file = new File(chatContent.getAttachment());
			FileReader fileReader = null;
			BufferedReader reader = null;
			StringBuffer datas = new StringBuffer();
			try {
				fileReader = new FileReader(file);
				reader = new BufferedReader(fileReader);
				String tempStr = null;
				while ((tempStr = reader.readLine()) != null) {
					datas.append(tempStr);
					datas.append("\n");
				}
				chatContent.setContent(datas.toString());
				chatDao.updateLongContentAttachment(
						String.valueOf(chatContent.getId()),
						chatContent.getAttachment(), datas.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileReader != null) {
						fileReader.close();
					}
					if (reader != null) {
						reader.close();
					}
					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (chatContent.getContenttype() == 1) {
			// Images are recorded with 1 as the third argument of updateAttachment, and every
			// other type with 2.
			chatDao.updateAttachment(
					String.valueOf(chatContent.getId()),
					chatContent.getAttachment(), 1);
		} else {
			chatDao.updateAttachment(
					String.valueOf(chatContent.getId()),
					chatContent.getAttachment(), 2);
		}

		// The what 1 message is posted only after the model and the DAO are updated, so
		// DownloaderHandler reads the new content and path.
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.what = 1;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * Forwards download progress as arg1 with what 2. DownloaderHandler draws it only for
	 * attachment rows.
	 */
	@Override
	public void onTransferred(int num, ChatContentModel chatContent) {
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.arg1 = num;
		message.what = 2;
		downloaderHandler.sendMessage(message);
	}

	@Override
	public void onError(final ChatContentModel chatContent) {
		// Incoming non-attachment downloads are marked 100 in the model and the DAO. getView then
		// shows a retry icon instead of downloading again. Attachments stay unmarked and are
		// retried by tapping their icon.
		if (chatContent.getFromToFlag() == 1
				&& chatContent.getContenttype() != 4) {
			chatContent.setSendflag(100);
			chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 100);
		}
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.what = 3;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * 语音IO回调
	 */
	private ChatContentModel voiceContentMode;

	/**
	 * Sets the audio mode back to normal and resets the icon of the row held in voiceContentMode,
	 * not of the model passed in.
	 */
	@Override
	public void onPlayCompletion(ChatContentModel contentMode) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel contentMode) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}


	/**
	 * Stops the running animation, then puts the static playing drawable back on the icon of the
	 * voice row, for the outgoing or incoming side. It does nothing to the icon when that row is
	 * off screen.
	 */
	private void stopVoicePlay() {
		if (voiceContentMode != null) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = this.getPosition(voiceContentMode);
			View view = listView.getChildAt(voicePosition
					- firstvisiblePosition);
			if (view != null) {
				ImageView ivVoiceIco = (ImageView) view
						.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_right_playing);	
				} else {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
				}

			}
		}
	}

	/**
	 * Sets the animated icon for the row's side and starts it. The cast requires both anim
	 * drawables to be AnimationDrawable. Incoming rows also hide the new flag. If the row is off
	 * screen, no animation starts and animationDrawable keeps its old value.
	 */
	private void startVoicePlay() {
		if (voiceContentMode != null) {
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = this.getPosition(voiceContentMode);
			View view = listView.getChildAt(voicePosition
					- firstvisiblePosition);
			if (view != null) {
				ImageView ivVoiceIco = (ImageView) view
						.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_right_anim);
				} else {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
					ImageView ivNewFlag = (ImageView) view
							.findViewById(R.id.ivNewFlag);
					ivNewFlag.setVisibility(View.GONE);
				}
				animationDrawable = (AnimationDrawable) ivVoiceIco
						.getDrawable();
				animationDrawable.start();
			}
		}
	}

	/**
	 * Set in the constructor and set to null by onDestroy.
	 */
	private ChatContentDownLoad contentDownLoad;

	private OrganizationDAO dao;

	/**
	 * Opens ChatReaderActivity with the message's chatid, _id and msgid (as a string) as extras.
	 */
	private class YhbyListener implements View.OnClickListener {
		private ChatContentModel contentModel;

		public YhbyListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}
		
		@Override
		public void onClick(View view) {
			
			Intent i = new Intent(mContext, ChatReaderActivity.class);
			i.putExtra("chatid", contentModel.getChatid());
			i.putExtra("_id", contentModel.getId());
			i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
			mContext.startActivity(i);
		}

	}

	/**
	 * Shows a centered, cancelable custom dialog asking to resend. OK calls the host's
	 * retrySendMessage and then dismisses; Cancel only dismisses. The buttons are looked up on the
	 * inflated view itself, so filling them after show() works.
	 */
	private void showResendDialog(final ChatContentModel model) {
		View viewDialog = View.inflate(getContext(), R.layout.im_dialog, null);
		final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();

		TextView tvDialogTitle = (TextView) viewDialog
				.findViewById(R.id.dialog_title);
		TextView tvDialogContent = (TextView) viewDialog
				.findViewById(R.id.dialog_content);
		tvDialogTitle.setText(mContext.getResources().getString(R.string.resend));
		tvDialogContent.setText(mContext.getResources().getString(
				R.string.resendmsg));
		Button btnCancel = (Button) viewDialog.findViewById(R.id.cancel_btn);
		Button btnOk = (Button) viewDialog.findViewById(R.id.ok_btn);
		btnCancel.setText(mContext.getResources().getString(R.string.cancel));
		btnOk.setText(mContext.getResources().getString(R.string.ok));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageSend.retrySendMessage(model);
				dialog.dismiss();
			}
		});
}
	
	
}
