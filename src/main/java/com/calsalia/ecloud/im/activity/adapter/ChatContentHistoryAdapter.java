/*
 * Binds a list of chat message models to ListView rows, choosing one of 27 declared row types for
 * each message from its direction flag, its content type and fixed marker strings inside its text.
 * getView inflates or reuses a row, reads its holder from the view tag, fills the shared header
 * (avatar, name, date) and then the part for that type; media whose file is not yet local is
 * queued on a ChatContentDownLoad that the constructor starts. The download callbacks persist the
 * new state through ChatDAO and post messages to DownloaderHandler, which finds the row now
 * showing that model and updates it in place. Voice playback goes through the VoicePlayer
 * singleton, whose callbacks reset the play animation. Bitmaps for images, video frames and
 * avatars share one soft-reference cache that onDestroy recycles before stopping downloads and
 * playback.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.communication.NetworkUtil;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.im.activity.ContactViewActivity;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemAdvertorialHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemBirthdayHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemCardHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemLongLoveHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemRedPackageHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.calsalia.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.calsalia.ecloud.im.video.TextureVideoView;
import com.calsalia.ecloud.model.ChatAdvertorialItemModel;
import com.calsalia.ecloud.model.ChatCardInfoModel;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ConstantModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.store.OrganizationDAO;
import com.calsalia.ecloud.store.YhbyDAO;
import com.calsalia.ecloud.utils.ChatContentDownLoad;
import com.calsalia.ecloud.utils.CheckUser;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.EmoticonRegexp;
import com.calsalia.ecloud.utils.FileHelper;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示消息数据adapter
 */
@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
public class ChatContentHistoryAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

	// Persists send status, listen flag, receipt flag and downloaded attachment paths, and
	// supplies user codes for detail URLs.
	private ChatDAO chatDao;
	// Supplies avatar update times, and tells albumOnClick whether a tapped user id is known
	// before a contact page is opened.
	private OrganizationDAO dao;
	// Carries download results from the listener callbacks to row updates; built in the
	// constructor with the list and this adapter.
	private DownloaderHandler downloaderHandler;
	// Shared player instance; the constructor registers this adapter as its callback, so
	// onPlayCompletion and onPlayError reach it.
	private VoicePlayer voicePlayer;
	// Switched to in-call or ringtone mode before a voice clip plays and back to normal mode when
	// playback stops, finishes or fails.
	private AudioManager am; // 音频管理

	// Used to map an adapter position to a live row: the child index is the position minus the
	// first visible position.
	private final ListView listView;
	// Target size for decoded chat images, read from dimension resources in the constructor;
	// static so the static DownloaderHandler can read it too.
	private static int mDstWidth, mDstHeight;
	// Download queue started in the constructor; onDestroy stops it and clears the field.
	private ChatContentDownLoad contentDownLoad;
	// Voice message last started from VoiceClick; startVoicePlay and stopVoicePlay look up its row
	// to swap the play icon.
	private ChatContentModel voiceContentMode;
	// Keys are attachment paths for images and video frames and the user id as a string for
	// avatars; soft references let the runtime reclaim bitmaps under memory pressure.
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	// Player view last given a file by showVideoMessage.
	private TextureVideoView videoView;
	private Context mContext;
	// Set through initChattype; values 1 and 2 switch sent-message receipts to the group style
	// that shows read counts.
	private int chatType;
	private LayoutInflater mInflater;
	// Animation of the voice icon that is playing, kept so stopVoicePlay can halt it.
	private AnimationDrawable animationDrawable;
	// Avatar click handler shared by all rows; getView puts the message's user id in the avatar's
	// tag before attaching it.
	private OnClickListener albumOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must parse as an integer or Integer.valueOf throws; the contact page opens
			// only when the organization store has short info for that user.
			if (dao.getUserShortInfo(Integer.valueOf(v.getTag().toString())) != null) {
				Intent intent = new Intent(getContext(), ContactViewActivity.class);
				intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
				getContext().startActivity(intent);
			}

		}
	};

	// Resolves the image names that emoticon conversion puts in the HTML to face drawables; names
	// missing from the mapping yield null.
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);

				d = getContext().getResources().getDrawable(sourceid);
				// Bounds start at 5,5 but end at the intrinsic size, so a 40x40 face occupies a
				// 35x35 box.
				d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	};

	// Call before the list is shown; the value only affects the read-receipt labels of sent
	// messages in getView.
	public void initChattype(int chattype) {
		this.chatType = chattype;
	}

	// Sets up DAOs, audio, the bitmap cache and image size, registers as the voice callback, and
	// starts the download queue at once, so rows may enqueue downloads from their first bind.
	public ChatContentHistoryAdapter(Context context, List<ChatContentModel> listcontent, ListView listview) {
		super(context, 0, listcontent);
		mInflater = LayoutInflater.from(context);
		chatDao = ChatDAO.getInstance();
		dao = OrganizationDAO.getInstance();
		listView = listview;
		voicePlayer = VoicePlayer.getInstance();
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
		mContext = context;
		// A Handler built with no looper argument binds to the looper of this constructing thread,
		// so the row updates it performs run on that thread.
		downloaderHandler = new DownloaderHandler(listview, this);
		contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		// The listener is attached before the download starts, so no completion can arrive without
		// a receiver.
		contentDownLoad.startDownload();
	}

	// Recycles every cached bitmap still held, so call it only once the list no longer shows them,
	// then stops the download queue and any voice playback.
	public void onDestroy() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// Requests a collection after recycling; the cache is emptied right after, so later binds
		// decode again.
		System.gc(); // 提醒系统及时回收
		imageCache.clear();

		if (contentDownLoad != null) {
			contentDownLoad.stopDownload();
		}
		contentDownLoad = null;
		if (voicePlayer != null)
			voicePlayer.stop();

	}

	// Sent messages (flag 2) get odd codes and received ones (flag 1) even codes, except notices
	// (11), cards (18), their text variant (20) and long-love messages (26). Marker checks apply
	// only to content type 0 and run before the plain text mapping, so their order decides ties:
	// received text holding both the card marker and "wordType" yields 20, not 18. Any other flag
	// or content type yields 0, which getView leaves unbound.
	@Override
	public int getItemViewType(int position) {// 根据消息类型返回不同布局
		ChatContentModel content = getItem(position);

		if (content.getFromToFlag() == 2) {
			// Each marker is matched with contains on the raw content, so it may sit anywhere
			// inside the message JSON or text.
			if (content.getContenttype() == 0 && content.getContent().contains("8485655c-6770-11e7-907b-a6006ad3esdq")) {
				return 23;// 发送的生日祝福消息
			}
			if (content.getContenttype() == 0 && content.getContent().contains("ghbv655c-6770-11e7-907b-a6876ad3dba0")) {
				/* 17 自己发送出去的iot广告部分的view */
				return 17;
			}
			if (content.getContenttype() == 0 && content.getContent().contains("de4bfdf2-5623-11e7-907b-a6006ad3dba0")) {
				/* 15 自己发送的红包 */
				return 15;
			}

			// Content type 50 is laid out like ordinary text.
			if (content.getContenttype() == 0 || content.getContenttype() == 50) {
				return 1;

			} else if (content.getContenttype() == 1) {
				return 3;
			} else if (content.getContenttype() == 2) {
				return 5;
			} else if (content.getContenttype() == 4) {
				return 7;
			} else if (content.getContenttype() == 7) {
				return 9;
			} else if (content.getContenttype() == 3) {// 视频消息
				return 13;
			}
		} else if (content.getFromToFlag() == 1) {
			// Checked before every other marker, so content that also holds another marker still
			// gets the long-love row.
			if (content.getContenttype() == 0 && content.getContent().contains("8485655c-6770-11e7-ksd3-ashdfad3esdq")) {
				return 26;// 长爱的消息
			}
			if (content.getContenttype() == 0 && content.getContent().contains("8485655c-6770-11e7-907b-a6006ad3esdq")) {
				return 24;// 生日祝福的布局
			}
			// Both the card marker and the word "wordType" must be present; content with the card
			// marker alone falls through to 18 below.
			if (content.getContenttype() == 0 && content.getContent().contains("8485655c-6770-11e7-907b-a6006ad3dba0")
					&& content.getContent().contains("wordType")) {
				return 20;
			}
			if (content.getContenttype() == 0 && content.getContent().contains("ghbv655c-6770-11e7-907b-a6876ad3dba0")) {
				/* 22 别人发送过来的iot布局 */
				return 22;
			}
			// Reached only when "wordType" is absent, since the same marker with it already
			// returned 20.
			if (content.getContenttype() == 0 && content.getContent().contains("8485655c-6770-11e7-907b-a6006ad3dba0")) {
				/* 18 别人发送的消息中心卡片消息 */
				return 18;

			}
			if (content.getContenttype() == 0 && content.getContent().contains("de4bfdf2-5623-11e7-907b-a6006ad3dba0")) {
				/* 16 别人发送过来的红包类型的view */
				return 16;
			}
			if (content.getContenttype() == 0 || content.getContenttype() == 50) {
				return 2;
			} else if (content.getContenttype() == 1) {
				return 4;
			} else if (content.getContenttype() == 2) {
				return 6;
			} else if (content.getContenttype() == 4) {
				return 8;
			} else if (content.getContenttype() == 7) {
				return 10;
			} else if (content.getContenttype() == 100) {// 会话消息
				return 11;
			} else if (content.getContenttype() == 3) {// 视频消息
				return 14;
			}
		}
		// Type 0 covers unknown flags and unlisted content types; getView returns the passed view
		// unchanged for it.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every type to lie in 0 to count minus one; the highest code used is
		// 26, hence 27.
		return 27;// 在这里重新定义显示的不同消息的view的种类 依据返回值定义
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 渲染界面，适配数据
		int msgtype = getItemViewType(position);

		// Type 0 skips all binding, so the returned view is whatever was passed in, possibly null.
		if (msgtype != 0) {
			ChatItemHolder itemHolder = null;
			ChatItemNoticeHolder itemNoticeHolder = null;
			ChatItemCardHolder itemCardHolder = null;
			ChatItemLongLoveHolder itemLongHolder = null;
			// A fresh row is inflated from the layout for its type; sent codes are handled in this
			// chain and received codes in the next, and the two sets never overlap.
			if (convertView == null) {

				if (msgtype == 1) {// my text msg
					convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
				} else if (msgtype == 3) {// my image
					convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
				} else if (msgtype == 5) {// my voice
					convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
				} else if (msgtype == 7) {// my attachment
					convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
				} else if (msgtype == 9) {// my longtext
					convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
				} else if (msgtype == 11) {// chat tips
					convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
				} else if (msgtype == 13) {// my video
					convertView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
				} else if (msgtype == 15) {// my red package
					convertView = mInflater.inflate(R.layout.im_chat_item_right_red_package, null);// 右侧红包部分
				} else if (msgtype == 17) {// my iot advertorial
					convertView = mInflater.inflate(R.layout.im_chat_item_right_advertorial, null);
					// 17自己发送的iot的卡片消息
				} else if (msgtype == 23) {/* 自己发送过去的生日祝福消息 */
					convertView = mInflater.inflate(R.layout.im_chat_item_right_birthday, null);
				}
				// Type 20 reuses the left text layout, so it binds exactly like type 2 below.
				if (msgtype == 2) {// other text msg
					convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
				} else if (msgtype == 4) {// other image
					convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
				} else if (msgtype == 6) {// other voice
					convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
				} else if (msgtype == 8) {// other attachment
					convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
				} else if (msgtype == 10) {// other longttext
					convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
				} else if (msgtype == 14) {// other video
					convertView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
				} else if (msgtype == 16) {// other red package
					convertView = mInflater.inflate(R.layout.im_chat_item_left_red_package, null);// 16左侧红包部分
				} else if (msgtype == 18) {
					// 消息中心的卡片消息的view
					convertView = mInflater.inflate(R.layout.im_chat_item_message_card, null);
				} else if (msgtype == 20) {// 别人发送文本消息
					convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
				} else if (msgtype == 22) {
					convertView = mInflater.inflate(R.layout.im_chat_item_left_advertorial, null);
					// 22 别人发送过来的iot广告消息 布局
				} else if (msgtype == 24) {/* 别人发送过来的生日祝福消息 */
					convertView = mInflater.inflate(R.layout.im_chat_item_left_birthday, null);
				} else if (msgtype == 26) {/* 长爱消息 */
					convertView = mInflater.inflate(R.layout.im_chat_item_long_love, null);
				}

				// Holder choice groups sent and received codes; the final else covers type 11, the
				// notice row.
				if (msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10 || msgtype == 20) {// 文本
					itemHolder = new ChatItemTextHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 3 || msgtype == 4) {// 图片类型
					itemHolder = new ChatItemImageHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 5 || msgtype == 6) {// 语音消息
					itemHolder = new ChatItemVoiceHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 7 || msgtype == 8) {// 附件类型
					itemHolder = new ChatItemAttachHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 13 || msgtype == 14) {// 视频类型
					itemHolder = new ChatItemVideoHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 15 || msgtype == 16) {// 红包类型
					itemHolder = new ChatItemRedPackageHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 17 || msgtype == 22) {//広告类型
					itemHolder = new ChatItemAdvertorialHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 23 || msgtype == 24) {/* 生日祝福 */
					itemHolder = new ChatItemBirthdayHolder(convertView);
					convertView.setTag(itemHolder);
				} else if (msgtype == 18) {// 消息中心卡片
					itemCardHolder = new ChatItemCardHolder(convertView);
					convertView.setTag(itemCardHolder);
				} else if (msgtype == 26) {
					itemLongHolder = new ChatItemLongLoveHolder(convertView);
					convertView.setTag(itemLongHolder);
				} else {// notice
					itemNoticeHolder = new ChatItemNoticeHolder(convertView);
					convertView.setTag(itemNoticeHolder);
				}
			} else {
				// ListView hands back only views of the same type, so the tag cast matches what
				// was stored at inflation; cards and long-love rows instead build a new holder
				// over the recycled view on each bind.
				if (msgtype == 11) {
					// notice
					itemNoticeHolder = (ChatItemNoticeHolder) convertView.getTag();
				} else if (msgtype == 18) {
					itemCardHolder = new ChatItemCardHolder(convertView);
				} else if (msgtype == 26) {
					itemLongHolder = new ChatItemLongLoveHolder(convertView);
				} else {
					itemHolder = (ChatItemHolder) convertView.getTag();
				}
			}
			// Get data item
			ChatContentModel content = getItem(position);
			// Set user info
			if (msgtype != 11 && msgtype != 18 && msgtype != 26) {
				// Shared header for every type with an avatar; the tag set next is read back by
				// albumOnClick.
				showUserAlbum(content, itemHolder, msgtype);
				itemHolder.getIvUserAlbum().setTag(content.getUserid());
				itemHolder.getIvUserAlbum().setOnClickListener(albumOnClick);
				// 显示用户名
				itemHolder.getTvUserName().setText(content.getUsername());
				// An empty date string hides the date header while the row still receives the
				// text; the same rule is repeated for notices, cards and long-love rows below.
				if ("".equals(content.getChatdate())) {
					itemHolder.getTvChatDate().setVisibility(View.GONE);
				} else {
					itemHolder.getTvChatDate().setVisibility(View.VISIBLE);
				}
				// 显示对话时间
				itemHolder.getTvChatDate().setText(content.getChatdate());

			} else if (msgtype == 11) {
				// Tips
				if ("".equals(content.getChatdate())) {
					itemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
				} else {
					itemNoticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
				}
				// 显示对话时间
				itemNoticeHolder.getTvChatDate().setText(content.getChatdate());
			} else if (msgtype == 18) {// 卡片消息
				if ("".equals(content.getChatdate())) {
					itemCardHolder.getTvChatDate().setVisibility(View.GONE);
				} else {
					itemCardHolder.getTvChatDate().setVisibility(View.VISIBLE);
				}
				// 显示对话时间
				itemCardHolder.getTvChatDate().setText(content.getChatdate());
			} else if (msgtype == 26) {// 长爱消息

				if ("".equals(content.getChatdate())) {
					itemLongHolder.getTvChatDate().setVisibility(View.GONE);
				} else {
					itemLongHolder.getTvChatDate().setVisibility(View.VISIBLE);
				}
				itemLongHolder.getTvChatDate().setText(content.getChatdate());
			}
			// 显示发送状态
			if (msgtype == 1 || msgtype == 3 || msgtype == 5 || msgtype == 7 || msgtype == 9 || msgtype == 13) {
				// Both indicators are hidden first because a recycled row may still show another
				// message's status.
				itemHolder.getSendProgress().setVisibility(View.GONE);
				itemHolder.getIvSendStatus().setVisibility(View.GONE);
				// Flags 1 and 4 show the sending spinner and flag 2 the failure icon; any other
				// flag leaves both hidden.
				if (content.getSendflag() == 1 || content.getSendflag() == 4) {// 发送中
					itemHolder.getSendProgress().setVisibility(View.VISIBLE);
				} else if (content.getSendflag() == 2) {// 发送失败
					itemHolder.getIvSendStatus().setVisibility(View.VISIBLE);
				}
			}

			if (msgtype == 18) {// 卡片消息
				// Any exception while binding the card, such as malformed JSON, a null key-value
				// list or an entry without a comma, lands in the catch, which logs the raw content
				// and shows the error text instead of the card.
				try {
					itemCardHolder.getItemCdCardInfo().setVisibility(View.VISIBLE);
					itemCardHolder.getItemTvErrorShow().setVisibility(View.GONE);
					String cardMsg = content.getContent();
					Gson gson = new Gson();
					// Gson maps the whole message text onto the card model, so the content must be
					// the card's JSON.
					ChatCardInfoModel info = gson.fromJson(cardMsg, ChatCardInfoModel.class);
					itemCardHolder.getItemTvTitle().setText(info.getTopTitle());// 卡片标题
					itemCardHolder.getItemIvRightIcon().setVisibility(View.GONE);
					// 卡片右侧的绿色图标
					itemCardHolder.getItemTvContent().setText("" + info.getCenterWords());
					List<String> list = info.getCenterKeyvals();
					String content1 = "";
					// Example: centre words "Hi" with entries "Name,Ann" and "Dept,HR" builds a
					// leading break, grey "Name: ", dark "Ann", a break, grey "Dept: ", dark "HR".
					// Empty entries are skipped without a break, and any text after a second comma
					// is ignored.
					for (int i = 0; i < list.size(); i++) {
						if (i == 0 && !TextUtils.isEmpty(info.getCenterWords())) {
							content1 = content1 + "<br>";
						}
						String str = list.get(i);
						if (!TextUtils.isEmpty(str)) {
							String[] names = str.split(",");
							// Entry text is spliced into HTML as it stands, so markup characters
							// in a key or value are interpreted by Html.fromHtml.
							content1 = content1 + "<font color='#9F9F9F' >" + names[0] + ": " + "</font>";
							content1 = content1 + "<font color='#333333' >" + names[1] + "</font>";
							if (i < list.size() - 1) {
								content1 = content1 + "<br>";
							}
						}

					}
					// The key-value lines are appended after the centre words set above, so both
					// end up in one TextView.
					Spanned spanned = Html.fromHtml(content1);
					itemCardHolder.getItemTvContent().append(spanned);
					// Glide loads the source icon asynchronously from whatever the card gives as
					// its icon.
					Glide.with(mContext).load(info.getFromIcon()).into(itemCardHolder.getItemFromIcon());

					if (TextUtils.isEmpty(info.getFromName())) {
						itemCardHolder.getItemTvCardFrom().setVisibility(View.GONE);
					} else {
						itemCardHolder.getItemTvCardFrom().setVisibility(View.VISIBLE);
						itemCardHolder.getItemTvCardFrom()
								.setText(String.format(mContext.getString(R.string.card_from), info.getFromName()));// 卡片来源
																													// 显示卡片来自哪里
					}

					// Without an open URL the detail label is hidden and the listener cleared,
					// since a recycled row could still carry the previous card's listener.
					if (TextUtils.isEmpty(info.getOpenUrl())) {
						// 没有openUrl，不用显示查看详情item
						itemCardHolder.getItemTvDetail().setVisibility(View.GONE);
						// Setting a null listener makes the card root stop reacting to taps.
						itemCardHolder.getItemLlRoot().setOnClickListener(null);
					} else {
						itemCardHolder.getItemTvDetail().setVisibility(View.VISIBLE);
						itemCardHolder.getItemLlRoot().setTag(info.getOpenUrl());
						itemCardHolder.getItemLlRoot().setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View clickedView) {
								String url = (String) clickedView.getTag();
								goToChatDetail(url);
							}
						});
					}

				} catch (Exception e) {
					DBLog.writeLoseMesage("消息中心卡片解析出错\n" + content.getContent());
					itemCardHolder.getItemCdCardInfo().setVisibility(View.GONE);
					itemCardHolder.getItemTvErrorShow().setVisibility(View.VISIBLE);
				}
			}
			if (msgtype == 23 || msgtype == 24) {// 生日祝福 别人发送 || 自己发送
				// Types 23 and 24 were given a birthday holder at inflation, so this cast holds.
				ChatItemBirthdayHolder birthdayHolder = (ChatItemBirthdayHolder) itemHolder;
				String cardMsg = content.getContent();
				try {
					Gson gson = new Gson();
					ChatCardInfoModel info = gson.fromJson(cardMsg, ChatCardInfoModel.class);

					// On a parse failure the catch only prints the trace, so the row keeps
					// whatever a recycled view showed before.
					birthdayHolder.getBirthdayWord().setText(info.getCenterWords());
					Glide.with(mContext).load(info.getCenterImg()).into(birthdayHolder.getBirthdayGiftImage());

					birthdayHolder.getBirthdayRoot().setTag(info.getOpenUrl());
					birthdayHolder.getBirthdayRoot().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = (String) v.getTag();
							goToChatDetail(url);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msgtype == 15 || msgtype == 16) {// 红包
				// The holder for 15 and 16 is always the red-package holder, per the inflation
				// branch.
				ChatItemRedPackageHolder redpackHolder = (ChatItemRedPackageHolder) itemHolder;
				// Users that CheckUser reports as from another department see the plain content
				// cell instead of the red-package card.
				if (CheckUser.isOtherDeptUser(ECloudApp.i().getLoginInfo().getUserid())) {// 跨部门员工没有权限使用红包，在红包消息中为其特别设置
					redpackHolder.getlLRedPackageRoot().setVisibility(View.GONE);
					redpackHolder.getChatContentCell().setVisibility(View.VISIBLE);
				} else {
					redpackHolder.getChatContentCell().setVisibility(View.GONE);
					redpackHolder.getlLRedPackageRoot().setVisibility(View.VISIBLE);

					// The content is read as a JSON object whose "content" string becomes the card
					// title.
					String redPackMsg = content.getContent();
					try {
						JSONObject object = new JSONObject(redPackMsg);
						redpackHolder.getRedPackageTitle().setText("" + object.getString("content"));
						// The value is discarded, but a missing "id" key throws here, skipping the
						// listener below after the title was already set.
						object.getString("id");

						redpackHolder.getlLRedPackageRoot().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Shared for sent (17) and received (22) advertorials; both map to the advertorial
			// holder.
			if (msgtype == 17 || msgtype == 22) {// 広告消息
				ChatItemAdvertorialHolder iotHolder = (ChatItemAdvertorialHolder) itemHolder;

				String iotMsg = content.getContent();

				try {
					Gson gson = new Gson();
					// The message text is parsed whole into the advertorial model; any failure is
					// printed and leaves the recycled row as it was.
					ChatAdvertorialItemModel model = gson.fromJson(iotMsg, ChatAdvertorialItemModel.class);
					iotHolder.getAdvertorialTitle().setText(model.getAdvertorialTitle());
					iotHolder.getAdvertorialDetail().setText(model.getAdvertorialContent());

					String advertorialImg = model.getAdvertorialImg();

					// The image and the bottom bar carrying the source icon are each shown only
					// when their URL is non-empty.
					if (!TextUtils.isEmpty(advertorialImg)) {
						iotHolder.getAdvertorialImage().setVisibility(View.VISIBLE);
						Glide.with(mContext).load(advertorialImg).into(iotHolder.getAdvertorialImage());
					} else {
						iotHolder.getAdvertorialImage().setVisibility(View.GONE);
					}

					// The source name is set below even when the bottom bar holding the icon is
					// hidden.
					String advertorialIcon = model.getAdvertorialIcon();
					if (!TextUtils.isEmpty(advertorialIcon)) {
						iotHolder.getAdvertorialBottom().setVisibility(View.VISIBLE);
						Glide.with(mContext).load(advertorialIcon).into(iotHolder.getAdvertorialFromIcon());
					} else {
						iotHolder.getAdvertorialBottom().setVisibility(View.GONE);
					}
					iotHolder.getAdvertorialFromName().setText(model.getAdvertorialName());

					iotHolder.getAdvertorialRoot().setTag(model.getAdvertorialOpenUrl());
					iotHolder.getAdvertorialRoot().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							goToChatDetail((String) v.getTag());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msgtype == 1 || msgtype == 2 || msgtype == 20) {// text 显示文本消息
				// Types 1, 2 and 20 all carry a text holder from the inflation branch.
				ChatItemTextHolder textHolder = (ChatItemTextHolder) itemHolder;
				// Received text never shows the receipt icon, and its listener is cleared for
				// recycled rows.
				if (msgtype == 2 || msgtype == 20) {
					textHolder.getIvReceipt().setVisibility(View.GONE);
					textHolder.getIvReceipt().setOnClickListener(null);
				}
				showTextMessage(content, textHolder.getTvChatContent());
			} else if (msgtype == 9 || msgtype == 10) {// long text
				ChatItemTextHolder textHolder = (ChatItemTextHolder) itemHolder;
				textHolder.getIvloadingBar().setVisibility(View.GONE);
				if (msgtype == 10) {// 别人发出的长文本
					// Send flag 100 marks a received download that failed earlier in onError; it
					// shows a retry icon wired to ReLoadMsgListener.
					if (content.getSendflag() == 100) {
						textHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
						textHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(content));
					}
					// 回执图标默认不显示，并将回执标记为已读
					textHolder.getIvReceipt().setVisibility(View.GONE);
					// Each bind of a received long text writes receipt flag 2 for that message id.
					chatDao.updateReceiptFlag(String.valueOf(content.getId()), 2);
				}

				// An empty local path with a non-empty URL means the text file is not yet
				// downloaded; rows flagged 100 wait for a manual retry instead of requeuing.
				if (TextUtils.isEmpty(content.getAttachment()) && !TextUtils.isEmpty(content.getAttachmentUrl())) {
					// 未下载并且路径不为空
					textHolder.getTvChatContent().setText("");
					// downloadChatContent ignores messages already queued, so repeated binds while
					// loading do not add duplicates.
					if (content.getSendflag() != 100) {
						textHolder.getIvloadingBar().setVisibility(View.VISIBLE);
						downloadChatContent(content);
					}
				} else {
					// 显示长文本 | 附件中的文本
					showLongTextMessage(content, textHolder.getTvChatContent());
				}
			} else if (msgtype == 3 || msgtype == 4) {// image 显示图片消息
				// The loading bar is hidden first and shown again only when a download is
				// requested below.
				ChatItemImageHolder imageHolder = (ChatItemImageHolder) itemHolder;
				imageHolder.getIvloadingBar().setVisibility(View.GONE);
				if (msgtype == 3) {// my image
					imageHolder.getIvImageTrans().setVisibility(View.GONE);
					imageHolder.getTvImageProgress().setVisibility(View.GONE);
				} else {// other image
					imageHolder.getIvDownloadStatus().setVisibility(View.GONE);
					if (content.getSendflag() == 100) {
						imageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
						imageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(content));
					}
				}
				// Same not-downloaded test as long text: the default icon shows until
				// DownloaderHandler puts in the decoded file.
				if (TextUtils.isEmpty(content.getAttachment()) && !TextUtils.isEmpty(content.getAttachmentUrl())) {
					imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
					// Marks the model as wanting a thumbnail before it is queued.
					content.setIsthumbnail(1);// 设置要显示的缩略图并下载
					if (content.getSendflag() != 100) {
						imageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
						downloadChatContent(content);
					}
				} else {

					showImageMessage(content, imageHolder);
				}

			} else if (msgtype == 5 || msgtype == 6) {// voice 显示语音消息
				// Voice rows reuse the attachment size as the clip length in seconds, shown like
				// 5".
				ChatItemVoiceHolder voiceHolder = (ChatItemVoiceHolder) itemHolder;

				// The same number sets both the label and the bubble padding below.
				voiceHolder.getTvVoiceSize().setText(content.getAttachmentSize() + "\"");
				TextView ivVoiceSize = voiceHolder.getTvVoiceSize();
				if (msgtype == 5) {// my voice
					// Padding grows by destination_3 per second with destination_30 as the floor;
					// if those were 6 px and 60 px, a 15 s clip gets 90 px and a 5 s clip the 60
					// px floor. Sent rows pad on the right, received rows on the left.
					int distance = (int) (content.getAttachmentSize() * getContext().getResources()
							.getDimension(R.dimen.destination_3));// 语音长度按秒改变的距离
					if (distance > getContext().getResources().getDimension(R.dimen.destination_30)) {
						ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), distance,
								ivVoiceSize.getPaddingBottom());
					} else {
						ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(),
								(int) (getContext().getResources().getDimension(R.dimen.destination_30)),
								ivVoiceSize.getPaddingBottom());
					}
				} else if (msgtype == 6) {// other voice
					voiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
					voiceHolder.getIvloadingBar().setVisibility(View.GONE);

					if (content.getSendflag() == 100) {
						voiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
						voiceHolder.getIvNewFlag().setVisibility(View.GONE);
						voiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(content));
					}
					// 显示是否播放标记
					int listet = Integer.parseInt(chatDao.getListenFlag(content.getId()));
					voiceHolder.getIvNewFlag().setVisibility(listet == 1 ? View.GONE : View.VISIBLE);
					int distance = (int) (content.getAttachmentSize() * getContext().getResources()
							.getDimension(R.dimen.destination_3));// 语音长度按秒改变的距离
					if (distance > getContext().getResources().getDimension(R.dimen.destination_30)) {
						ivVoiceSize.setPadding(distance, ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(),
								ivVoiceSize.getPaddingBottom());
					} else {
						ivVoiceSize.setPadding(
								(int) (getContext().getResources().getDimension(R.dimen.destination_30)),
								ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(),
								ivVoiceSize.getPaddingBottom());
					}
					// Received voice is queued automatically only when not flagged failed and
					// still missing locally; sent voice is never queued here.
					if (content.getSendflag() != 100 && TextUtils.isEmpty(content.getAttachment())
							&& !TextUtils.isEmpty(content.getAttachmentUrl())) {
						voiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
						downloadChatContent(content);
					}
				}

				// The play listener goes on only when a local path exists; otherwise it is cleared
				// so a recycled row cannot play another clip.
				if (!TextUtils.isEmpty(content.getAttachment())) {// 语音文件已存在,可以直接播放
					voiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(content));

				} else {
					// 等待音频文件下载完成
					voiceHolder.getVoiceLayout().setOnClickListener(null);
				}

			} else if (msgtype == 13 || msgtype == 14) {// video 显示视频消息
				// Message type 50 skips all video binding, leaving the recycled row as it was.
				ChatItemVideoHolder videoHolder = (ChatItemVideoHolder) itemHolder;
				videoHolder.getIvloadingBar().setVisibility(View.GONE);
				// Every other message type goes through status icons and then either a download or
				// the first-frame thumbnail.
				if (content.getMsgType() != 50) {
					if (msgtype == 13) {// my video
						videoHolder.getIvImageTrans().setVisibility(View.GONE);
						videoHolder.getTvImageProgress().setVisibility(View.GONE);
					} else if (msgtype == 14) {// other video
						videoHolder.getIvDownloadStatus().setVisibility(View.GONE);
						if (content.getSendflag() == 100) {
							videoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
							videoHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(content));
						}

						// Received videos with message type 1 get the label text here; the
						// visibility is decided in the receipt block below.
						if (content.getMsgType() == 1) {// 别人发送的视频显示yhby
							itemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
						}
					}

					if (TextUtils.isEmpty(content.getAttachment()) && !TextUtils.isEmpty(content.getAttachmentUrl())) {
						if (content.getSendflag() != 100) {
							videoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
							downloadChatContent(content);
						}
					} else {
						showVideoImage(content, videoHolder);
					}
				}
			} else if (msgtype == 7 || msgtype == 8) {// attachment 显示附件消息
				// Both directions share the attachment holder, whose icon opens or downloads the
				// file.
				ChatItemAttachHolder attachHolder = (ChatItemAttachHolder) itemHolder;
				String filename = content.getAttachmentName(); // 附件名称
				DecimalFormat df = new DecimalFormat("#.00");
				// The size field is in bytes; dividing by 1024 gives KB.
				float size = Float.valueOf(content.getAttachmentSize()) / 1024;// 单位 KB
				attachHolder.getTvAttachmentDesc().setText(filename);
				// Above 1024 KB the size shows in MB. With pattern "#.00", 3145728 bytes gives
				// 3072 KB and shows "3.00M", while 512 bytes gives 0.5 KB and shows ".50KB" with
				// no leading zero.
				if (size > 1024f) {
					attachHolder.getTvAttachmentDesc().append("(" + df.format((size / 1024)) + "M)");
				} else
					attachHolder.getTvAttachmentDesc().append("(" + df.format(size) + "KB)");
				// A non-empty local path is taken as already downloaded and gets the ready icon.
				if (!TextUtils.isEmpty(content.getAttachment())) {// 附件已存在，直接可以打开
					attachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment_ok);
				} else {
					attachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment);
				}

				// The listener is attached in both cases; AttachmentClick itself chooses between
				// download and open.
				attachHolder.getIvAttachmentIco().setOnClickListener(new AttachmentClick(content));
			} else if (msgtype == 11) {
				if (!content.getContent().contains(content.getUsername().toString())) {
					itemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
					itemNoticeHolder.getTvChatNotice().setText(content.getContent());
				} else
					itemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
			}
			// The receipt label applies to rows with a user header whose message type is 1 or
			// whose receipt flag is 1 or 2; all other such rows hide it in the final branch.
			if (msgtype != 11 && msgtype != 18 && msgtype != 26
					&& (content.getMsgType() == 1 || content.getReceipt() == 1 || content.getReceipt() == 2)) {// 显示是否已读
																										// 图标
				itemHolder.getYhbyView().setVisibility(View.VISIBLE);

				// Sent messages in chat types 1 and 2 show a count label; other chat types show
				// read or unread from the read flag.
				if (content.getFromToFlag() == 2) {
					if (chatType == 1 || chatType == 2) {
						if (content.getMsgType() == 1) {// 群聊或会话中文本消息
							itemHolder.getYhbyView().setText(
									mContext.getResources().getString(R.string.yhby) + "   " + content.getYhbyCount());

						} else if (content.getReceipt() == 1) {// 群聊中文本消息
							// Any member count above zero for this message id marks the receipt as
							// read; the count shown next to it is the model's own count.
							int readCount = YhbyDAO.getInstance()
									.getYhbyMemberByReadCount(content.getMsgid() + "", 1);

							if (readCount > 0) {
								itemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt)
										+ "   " + content.getYhbyCount());
							} else {
								itemHolder.getYhbyView().setText(
										mContext.getResources().getString(R.string.unread_receipt) + "   "
												+ content.getYhbyCount());
							}
						}
					} else {
						// Read flag 1 chooses the read wording; message type 1 takes precedence
						// over the receipt flag in both the read and unread cases.
						if (content.getReadflag() == 1) {// 已读
							if (content.getMsgType() == 1) {
								itemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
							} else if (content.getReceipt() == 1) {
								itemHolder.getYhbyView()
										.setText(mContext.getResources().getString(R.string.read_receipt));
							}
						} else if (content.getMsgType() == 1) {// 未读
							itemHolder.getYhbyView()
									.setText(mContext.getResources().getString(R.string.unread_yhby));
						} else if (content.getReceipt() == 1) {
							itemHolder.getYhbyView()
									.setText(mContext.getResources().getString(R.string.unread_receipt));
						}
					}
				} else {
					// Received messages prompt to send a receipt when the flag is 1 and confirm it
					// when 2; otherwise message type 1 shows the plain label.
					if (content.getReceipt() == 1) {
						itemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
					} else if (content.getReceipt() == 2) {
						itemHolder.getYhbyView()
								.setText(mContext.getResources().getString(R.string.receipt_already_send));
					} else if (content.getMsgType() == 1) {
						itemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
					}
				}
			} else if (msgtype != 11 && msgtype != 18 && msgtype != 26) {// 不显示的项

				// Guards holders whose layout has no receipt view, whose getter then returns null.
				if (itemHolder.getYhbyView() != null) {
					itemHolder.getYhbyView().setVisibility(View.GONE);
				}
			}
		}
		// For type 0 this is the view passed in, unbound.
		return convertView;
	}

	/**
	 * 获取视频的第一帧图片
	 * 
	 * @param videoUrl
	 *            视频文件路径
	 * @return null 如果创建失败 则返回null
	 */
	private Bitmap getFirstFrame(String videoUrl) {
		// Returns null when the file is missing or the data source is rejected; the retriever is
		// released in every case.
		Bitmap bitmap = null;
		// The existence check avoids handing a missing path to the retriever.
		if (!new File(videoUrl).exists()) {
			return bitmap;
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoUrl);
			// With no time given, the retriever picks the frame itself.
			bitmap = media.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	/**
	 * 视频消息显示首帧图片
	 * 
	 * @param contentMode
	 *            视频所在地址 相当于model
	 * @param videoHolder
	 */
	private void showVideoImage(ChatContentModel contentMode, ChatItemVideoHolder videoHolder) {

		// Thumbnail mode: the player view is hidden and the still frame shown with a play icon
		// over it.
		videoHolder.getChatPlayerView().setVisibility(View.GONE);
		Bitmap bitmap = null;

		// read image cache
		if (imageCache.containsKey(contentMode.getAttachment())) {
			// The soft reference may already be cleared, leaving bitmap null, which triggers
			// decoding again below.
			SoftReference<Bitmap> softReference = imageCache.get(contentMode.getAttachment());
			bitmap = softReference.get();
		}
		// Only a decoded frame is cached, so a missing file is retried on each bind.
		if (bitmap == null) {
			bitmap = getFirstFrame(contentMode.getAttachment());
			if (bitmap != null)
				imageCache.put(contentMode.getAttachment(), new SoftReference<>(bitmap));
		}

		// display image
		videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
		// A null frame still clears the image view, while the play icon stays visible.
		videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
		videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
	}

	/**
	 * TextureView播放视频
	 * 
	 * @param contentMode
	 *            视频所在地址 相当于model
	 * @param videoHolder
	 */
	@SuppressWarnings("unused")
	private void showVideoMessage(ChatContentModel contentMode, ChatItemVideoHolder videoHolder) {

		// Switches the row to inline looping playback of the local file and hides the thumbnail;
		// the shared videoView field then refers to this row's player.
		Uri.parse(contentMode.getAttachment());
		videoView = videoHolder.getChatPlayerView();
		videoView.setVisibility(View.VISIBLE);
		videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
		videoHolder.getVideoPlayerIcon().setVisibility(View.GONE);
		videoView.setDataSource(contentMode.getAttachment());
		videoView.play();
		videoView.setLooping(true);
	}

	/**
	 * 显示用户头像和在离线状态
	 * 
	 * @param contentMode
	 *            内容数据
	 * @param imageHolder
	 *            view
	 * @param msgtype
	 *            消息类型
	 */
	private void showUserAlbum(ChatContentModel contentMode, ChatItemHolder imageHolder, int msgtype) {
		// Avatars are cached under the user id as a string, a key space apart from the attachment
		// paths.
		String userid = String.valueOf(contentMode.getUserid());// 本地头像id
		int localalbumtime = dao.getAlbumUpdateTime(contentMode.getUserid());
		int logintype = ECloudApp.i().getUserLogintype(contentMode.getUserid());// 1:在线
		int onlinetype = ECloudApp.i().getUserOnLineType(contentMode.getUserid());// 离开状态

		// Update time 0 together with an empty album path means no avatar, and a status icon
		// chosen from the user and sex is shown instead.
		if (localalbumtime == 0 && "".equals(FileHelper.getAlbum(contentMode.getUserid()))) {
			// 暂无头像
			int resid = ImageUtil.getUserStatusRes(contentMode.getUserid(), contentMode.getUserSex());
			imageHolder.getIvUserAlbum().setImageResource(resid);
		} else {
			// read user album cache
			Bitmap bitmap = null;
			// A still-cached avatar is shown at once, then processed again below.
			if (imageCache.containsKey(userid)) {
				SoftReference<Bitmap> softReference = imageCache.get(userid);
				bitmap = softReference.get();
				imageHolder.getIvUserAlbum().setImageBitmap(bitmap);
			}

			// On a miss the album is read at 90x120 and the unprocessed bitmap is cached.
			if (bitmap == null) {
				bitmap = FileHelper.readUserAlbum(contentMode.getUserid(), 90, 120, 1); // width*height:90*120
				if (bitmap != null)
					imageCache.put(userid, new SoftReference<>(bitmap));
			}
			// display
			if (bitmap != null) {
				// Login type 0 turns the avatar grey; the grey and rounded copies are made on
				// every bind and are not cached.
				if (logintype == 0) {
					bitmap = ImageUtil.getGray(bitmap);
				}

				// Rounds the corners with a radius of 10 before display.
				bitmap = ImageUtil.toRoundCorner(bitmap, 10);
				imageHolder.getIvUserAlbum().setImageBitmap(bitmap);
			} else {
				// 暂无头像
				int resid = ImageUtil.getUserStatusRes(contentMode.getUserid(), contentMode.getUserSex());
				imageHolder.getIvUserAlbum().setImageResource(resid);
			}
		}

		// Presence is shown only on received rows of types 2, 4, 6, 8 and 10.
		if ((msgtype == 2 || msgtype == 4 || msgtype == 6 || msgtype == 8 || msgtype == 10)) {// 在离线状态
			// Online type 2 shows the leave icon; login types 1 and 2 show the icon view with the
			// image it already holds; anything else hides it.
			if (onlinetype == 2) {
				imageHolder.getIvLeaveIco().setVisibility(View.VISIBLE);// 在离开的显示
				imageHolder.getIvLeaveIco().setImageResource(R.drawable.state_leave);
			} else if (logintype == 1 || logintype == 2) {
				imageHolder.getIvLeaveIco().setVisibility(View.VISIBLE);
			} else {
				imageHolder.getIvLeaveIco().setVisibility(View.GONE);// 离线隐藏
			}
		}
	}

	/**
	 * 文本消息处理
	 * 
	 * @param contentMode
	 *            内容数据
	 * @param tvChatContent
	 *            view
	 */
	private void showTextMessage(ChatContentModel contentMode, TextView tvChatContent) {
		// text
		String msgtext = contentMode.getContent();
		// Ampersands are escaped first so the entities made by the next two replacements are not
		// escaped again; "a<b" becomes "a&lt;b".
		msgtext = msgtext.replace("&", "&amp;");
		msgtext = msgtext.replace("<", "&lt;");
		msgtext = msgtext.replace(">", "&gt;");
		// A "\r\n" pair becomes two breaks, since each character is replaced on its own.
		msgtext = msgtext.replace("\r", "<br/>");
		msgtext = msgtext.replace("\n", "<br/>");

		// Each space becomes two non-breaking spaces, so spacing widens rather than collapsing in
		// HTML.
		msgtext = msgtext.replace(" ", "&nbsp;&nbsp;");
		// Runs after escaping, so the markup it adds for faces survives; imageGetter then resolves
		// each face by name.
		msgtext = EmoticonRegexp.findEmoticon(msgtext);

		// Html.fromHtml turns the escaped text, breaks and face images into spans for the
		// TextView.
		tvChatContent.setText(Html.fromHtml(msgtext, imageGetter, null));
	}

	/**
	 * 长文本消息处理
	 * 
	 * @param contentMode
	 *            内容数据
	 * @param tvChatContent
	 *            view
	 */
	private void showLongTextMessage(ChatContentModel contentMode, TextView tvChatContent) {
		// text
		String msgtext = contentMode.getContent();
		// Same escaping as showTextMessage, but without emoticon conversion or an image getter.
		msgtext = msgtext.replace("&", "&amp;");
		msgtext = msgtext.replace("<", "&lt;");
		msgtext = msgtext.replace(">", "&gt;");
		msgtext = msgtext.replace("\r", "<br/>");
		msgtext = msgtext.replace("\n", "<br/>");

		msgtext = msgtext.replace(" ", "&nbsp;&nbsp;");
		// Also called by DownloaderHandler once a long text file has been read into the model.
		tvChatContent.setText(Html.fromHtml(msgtext, null, null));
	}

	// Case-sensitive suffix test; returns true on the first entry the string ends with and false
	// for an empty array.
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	/**
	 * 下载发送的文件
	 */
	private void downloadChatContent(ChatContentModel chatContent) {
		// Preconditions in order: storage mounted, at least 2 units of free space as reported by
		// FileHelper, no local file yet, and not already in the queue; each failure returns
		// quietly or with a toast.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return;
		}
		// The threshold unit is whatever getSDFreeSize reports.
		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return;
		}

		// A message with a local path is never queued again.
		if (!TextUtils.isEmpty(chatContent.getAttachment())) {
			return;
		}
		// The queue is asked first, so binding the same row repeatedly adds it only once.
		boolean isDownLoading = contentDownLoad.isDownLoading(chatContent);
		System.out.println("isDownLoading:" + isDownLoading);
		if (!isDownLoading) {
			contentDownLoad.addDownload(chatContent);
		}
	}

	/**
	 * 图片消息处理
	 * 
	 * @param contentMode
	 *            内容数据
	 * @param imageHolder
	 *            view
	 */
	private void showImageMessage(ChatContentModel contentMode, ChatItemImageHolder imageHolder) {

		// Images share the cache keyed by path with video frames; a cleared reference triggers a
		// fresh decode at the static target size.
		Bitmap bitmap = null;
		// read image cache
		if (imageCache.containsKey(contentMode.getAttachment())) {
			SoftReference<Bitmap> softReference = imageCache.get(contentMode.getAttachment());
			bitmap = softReference.get();
		}
		// Only successful decodes are cached, and a failed decode shows the default icon below.
		if (bitmap == null) {
			File imageFile = new File(contentMode.getAttachment());
			// Decoding is capped by the target dimensions read from resources in the constructor.
			bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
			if (bitmap != null)
				imageCache.put(contentMode.getAttachment(), new SoftReference<>(bitmap));
		}

		// display
		if (bitmap != null) {
			imageHolder.getIvImageIco().setImageBitmap(bitmap);
		} else {
			imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
		}

	}

	@Override
	public void onComplete(ChatContentModel chatContent) {
		// A received message that had failed (flag 100) is reset to 0 both in the model and the
		// store, so the retry icon disappears on the next bind.
		if (chatContent.getFromToFlag() == 1) {// 之前接收失败，重新下载成功
			if (chatContent.getSendflag() == 100) {
				chatContent.setSendflag(0);
				chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 0);// 更新发送状态为成功
			}
		}
		// Long text: the downloaded file is read line by line into the message content, each line
		// followed by "\n", and stored with its path.
		if (chatContent.getContenttype() == 7) {// 读取文本内保存到数据库
			// 读取文本内容
			File file = new File(chatContent.getAttachment());
			// Both reader fields stay null until opened, so the finally block closes only what
			// exists.
			FileReader input = null;
			BufferedReader bReader = null;
			try {
				input = new FileReader(file);
				bReader = new BufferedReader(input);
				String str;
				StringBuffer buffer = new StringBuffer();
				// A file with lines "a" and "b" becomes "a\nb\n", keeping a trailing newline even
				// if the file had none.
				while ((str = bReader.readLine()) != null) {
					buffer.append(str);
					buffer.append("\n");
				}
				// The model is updated before the store, so the handler can render the text
				// straight from it.
				chatContent.setContent(buffer.toString());
				chatDao.updateLongContentAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(),
						buffer.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (bReader != null) {
						bReader.close();
					}
					// The file is deleted in the finally block whether reading worked or not, so
					// its text survives only in the store.
					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (chatContent.getContenttype() == 1) {// 图片
			// Images are stored with attachment flag 1 and every other content type with 2.
			chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 1);
		} else {
			chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 2);
		}
		// Completion is posted with code 1, progress with 2 and failure with 3, the codes
		// handleMessage switches on.
		Message msg = downloaderHandler.obtainMessage();
		msg.obj = chatContent;
		msg.what = 1;
		downloaderHandler.sendMessage(msg);
	}

	@Override
	public void onTransferred(int num, ChatContentModel chatContent) {
		// The progress value goes in arg1 and is shown as a percentage for attachments only.
		Message msg = downloaderHandler.obtainMessage();
		msg.obj = chatContent;
		msg.arg1 = num;
		msg.what = 2;
		downloaderHandler.sendMessage(msg);
	}

	@Override
	public void onError(ChatContentModel chatContent) {
		// Received downloads other than attachments are marked 100 in model and store, which makes
		// getView show a retry icon; attachments keep their state so a tap queues them again.
		if (chatContent.getFromToFlag() == 1) {// 接收失败
			// 附件下载失败不更新状态
			if (chatContent.getContenttype() != 4) {
				// This flag also stops getView from requeuing the message automatically.
				chatContent.setSendflag(100);
				chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 100);// 更新发送状态为失败
			}
		}
		Message msg = downloaderHandler.obtainMessage();
		msg.obj = chatContent;
		msg.what = 3;
		downloaderHandler.sendMessage(msg);
	}

	/**
	 * Consumer handler
	 */
	static class DownloaderHandler extends Handler {

		/**
		 * Holds the list and adapter so it can find the row of a model; it reads the adapter's
		 * cache and the static image size directly.
		 */
		private ListView listView;
		private ChatContentHistoryAdapter adapter;
		private TextureVideoView videoView;

		DownloaderHandler(ListView listview, ChatContentHistoryAdapter adapter) {
			listView = listview;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the same model instance the listener received.
			ChatContentModel content = (ChatContentModel) msg.obj;
			int conenttype = content.getContenttype();
			// getPosition looks the model up by equals; a model removed from the list gives -1,
			// and getChildAt then returns null.
			int position = adapter.getPosition(content);
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			// 得到要更新的item的view
			View view = listView.getChildAt(position - firstvisiblePosition);

			// Rows scrolled off screen are skipped; they show the new state from the model and
			// store on their next bind.
			if (view == null)
				return;

			if (msg.what == 1) {

				// A successful received download hides any retry icon left on the row.
				if (content.getFromToFlag() == 1) {
					ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
					if (ivDownloadStatus != null) {
						ivDownloadStatus.setVisibility(View.GONE);
					}
				}

				// Long text is rendered from the model content that onComplete filled.
				if (conenttype == 7) {
					TextView textView = (TextView) view.findViewById(R.id.tvChatContent);
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					progressBar.setVisibility(View.GONE);
					adapter.showLongTextMessage(content, textView);
				} else if (conenttype == 1) {// 图片
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					progressBar.setVisibility(View.GONE);
					ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
					// display image
					File imageFile = new File(content.getAttachment());
					// The file is decoded again at the target size and cached under its path so
					// later binds reuse it.
					Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
					if (bitmap != null)
						adapter.imageCache.put(content.getAttachment(), new SoftReference<>(bitmap));
					// 显示本地图片
					imageView.setImageBitmap(bitmap);
				} else if (conenttype == 3) {// 视频 TextureView播放
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					progressBar.setVisibility(View.GONE);
					Uri.parse(content.getAttachment());
					// Completion plays the video inline in the row's player, unlike getView, which
					// shows only the first frame.
					videoView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
					// 在ui中文件可能读不到 此处做判断
					if (new File(content.getAttachment()).exists()) {
						// Playback starts only if the file is visible at its path at this point.
						videoView.setDataSource(content.getAttachment());
						videoView.play();
						videoView.setLooping(true);
					}
				} else if (conenttype == 2) {// voice 语音消息处理
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					progressBar.setVisibility(View.GONE);
					FrameLayout fLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
					// Once the voice file exists, its layout gets the play listener that getView
					// left null while downloading.
					fLayout.setOnClickListener(adapter.new VoiceClick(content));
				} else if (conenttype == 4) {// attachment ,转换附件标识
					// Attachments hide the progress overlay and switch to the ready icon.
					ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
					TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
					ImageView ivAttachmentIco = (ImageView) view.findViewById(R.id.ivAttachmentIco);
					ivAttachmentTrans.setVisibility(View.GONE);
					tvAttachmentProgress.setVisibility(View.GONE);
					ivAttachmentIco.setImageResource(R.drawable.attachment_ok);
				}

			} else if (msg.what == 2) {// transferred
				// Progress is shown only on attachment rows; other types keep their spinner.
				if (conenttype == 4) {// attachment
					ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
					TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
					ivAttachmentTrans.setVisibility(View.VISIBLE);
					tvAttachmentProgress.setVisibility(View.VISIBLE);
					// arg1 is the number from onTransferred, shown with a percent sign.
					tvAttachmentProgress.setText(msg.arg1 + "%");
				}
			} else if (msg.what == 3) {// failure

				if (conenttype == 4) {// attachment
					ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
					TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
					ivAttachmentTrans.setVisibility(View.GONE);
					tvAttachmentProgress.setVisibility(View.GONE);
					// The toast uses the application context, so it does not depend on the row's
					// activity.
					Toast.makeText(ECloudApp.i(), content.getAttachmentName() + "下载失败", Toast.LENGTH_SHORT).show();
				} else {
					// Other types drop the spinner; received ones get a retry icon wired to a
					// reload listener.
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}

					// Only received messages offer retry, matching the 100 flag set in onError.
					if (content.getFromToFlag() == 1) {
						ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
						if (ivDownloadStatus != null) {
							ivDownloadStatus.setVisibility(View.VISIBLE);
							// The retry listener is bound to the failed model, replacing any
							// earlier one on this row.
							ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(content));
						}
						if (conenttype == 2) {// voice
							ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
							if (ivNewFlag != null) {
								ivNewFlag.setVisibility(View.GONE);
							}
						}
						if (conenttype == 7) {
							ImageView receipt = (ImageView) view.findViewById(R.id.ivReceipt);
							if (receipt != null)
								receipt.setVisibility(View.GONE);
						}
					}
				}

			}
		}
	}

	/**
	 * 打开附件点击事件
	 */
	private class AttachmentClick implements View.OnClickListener {
		/**
		 * Message whose attachment this listener downloads or opens.
		 */
		private ChatContentModel model;

		public AttachmentClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {

			// Requires mounted storage for both downloading and opening.
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			// Not yet downloaded: with no network it aborts, on mobile data it asks for
			// confirmation naming the file, otherwise it downloads right away.
			if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
				// The network state is compared as the strings "none" and "mobile"; any other
				// value downloads without asking.
				if (NetworkUtil.isNetworkAvailable().equals("none")) {
					Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
					return;
				} else if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
					// The dialog only queues the download on confirm; cancel just dismisses it.
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(String
							.format(mContext.getResources().getString(R.string.network_type_hint) + "%s", model.getAttachmentName()));

					builder.setTitle(mContext.getResources().getString(R.string.hint));
					builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									downloadChatContent(model);
								}
							});
					builder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

				} else {
					downloadChatContent(model);
				}
			} else if (!TextUtils.isEmpty(model.getAttachment())) {
				// A local path that no longer exists shows a toast instead of opening.
				File currentPath = new File(model.getAttachment());
				if (!currentPath.exists()) {
					Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
				} else {
					String fileName = currentPath.toString();
					// Suffix groups are tried in a fixed order and the first match picks the
					// viewer; a name matching none goes to the fallback tip.
					if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingImage))) {
						Intent imageIntent = new Intent(getContext(), ImageViewActivity.class);
						imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
						imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
						getContext().startActivity(imageIntent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
						Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
						Intent intent = OpenFiles.getApkFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
						Intent intent = OpenFiles.getAudioFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
						Intent intent = OpenFiles.getVideoFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingText))) {
						Intent intent = OpenFiles.getTextFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
						Intent intent = OpenFiles.getPdfFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingWord))) {
						Intent intent = OpenFiles.getWordFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
						Intent intent = OpenFiles.getExcelFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
						Intent intent = OpenFiles.getPPTFileIntent(currentPath);
						getContext().startActivity(intent);
					} else if (checkEndsWithInStringArray(fileName,
							getContext().getResources().getStringArray(R.array.fileEndingCSV))) {
						Intent intent = OpenFiles.getCSVFileIntent(currentPath);
						getContext().startActivity(intent);
					} else {
						// Fallback for unrecognised suffixes, handed the absolute path.
						OpenErrorFileTip.openhiapkBroser(getContext(), currentPath.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * 播放音频
	 */
	private class VoiceClick implements View.OnClickListener {

		/**
		 * Message whose voice file this listener plays or stops.
		 */
		private ChatContentModel model;

		public VoiceClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// Requires mounted storage before touching the file.
			if (!FileHelper.isSDCardMounted()) {
				Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				return;
			}

			File file = new File(model.getAttachment());
			// A missing or empty file stops here with a toast, before playback is tried.
			if (!file.exists() || file.length() == 0) {
				Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only with a non-empty path, since the file check above already passed.
			if (!TextUtils.isEmpty(model.getAttachment())) {// 语音文件已存在,开始播放

				// Tapping the clip that is playing stops it and restores normal audio mode, acting
				// as a toggle.
				if (voicePlayer.isPlaySelf(model)) {// 当前播放的语音条与点击是同一个 //停止当前的语音播放
					stopVoicePlay();
					voicePlayer.stop();
					am.setMode(AudioManager.MODE_NORMAL);
					return;
				}
				// A different clip that is playing has its animation reset and is stopped first.
				if (voicePlayer.isPlaying()) {// 是否有其他语音已经打开
					stopVoicePlay();
					voicePlayer.stop();
				}

				// 判断是否听筒模式
				boolean isExtTts = getContext()
						.getSharedPreferences(
								getContext().getResources().getString(R.string.packagename),
								Context.MODE_PRIVATE).getBoolean("audioincall", false);
				// The "audioincall" preference picks in-call mode, routing to the earpiece;
				// otherwise ringtone mode is used.
				if (isExtTts) // 听筒模式使用通话模式
					am.setMode(AudioManager.MODE_IN_CALL);
				else {
					am.setMode(AudioManager.MODE_RINGTONE);
				}
				// The field must be set before startVoicePlay, which looks the row up from it.
				voiceContentMode = model;
				// The listen flag is saved and set on the model, so the next bind hides the
				// new-message dot.
				chatDao.updateListenFlag(model.getId());// 改变是否播放的标志
				model.setListenflag(1);
				// The animation starts before the player is asked to play.
				startVoicePlay();
				voicePlayer.play(model);
			}
		}
	}

	@Override
	public void onPlayCompletion(ChatContentModel contentMode) {
		// Playback end restores normal audio mode and resets the icon.
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel contentMode) {
		// Errors are handled like completion.
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	/**
	 * 停止播放
	 */
	private void stopVoicePlay() {
		// Does nothing until a clip has been started; the animation stops even when the row has
		// scrolled off.
		if (voiceContentMode != null) {

			// Stops the running animation before the icon is replaced by the static drawable.
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			// Same row lookup as the download handler: position minus first visible position.
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int position = getPosition(voiceContentMode);
			View view = listView.getChildAt(position - firstvisiblePosition);
			// Off-screen rows are left alone; their icon is set by layout when rebound.
			if (view == null)
				return;
			ImageView ivVoiceAnimation = (ImageView) view.findViewById(R.id.ivVoiceIco);

			// Direction flag 2 picks the right-side static icon, any other the left-side one.
			if (voiceContentMode.getFromToFlag() == 2) {
				ivVoiceAnimation.setImageResource(R.drawable.chat_voice_right_playing);
			} else {
				ivVoiceAnimation.setImageResource(R.drawable.chat_voice_left_playing);
			}
		}
	}

	/**
	 * 开始播放
	 */
	private void startVoicePlay() {
		// Swaps in the animated icon for the clip in voiceContentMode and starts it; received
		// clips also hide the new-message dot.
		if (voiceContentMode != null) {
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int position = getPosition(voiceContentMode);
			View view = listView.getChildAt(position - firstvisiblePosition);
			ImageView ivVoiceAnimation = (ImageView) view.findViewById(R.id.ivVoiceIco);

			if (voiceContentMode.getFromToFlag() == 2) {// from
														// me
				ivVoiceAnimation.setImageResource(R.drawable.chat_voice_right_anim);
			} else {
				ivVoiceAnimation.setImageResource(R.drawable.chat_voice_left_anim);
				// 设置已播放时隐藏新消息标记
				ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
				ivNewFlag.setVisibility(View.GONE);
			}
			// The cast assumes the animated icon resources are AnimationDrawables; the instance is
			// kept for stopVoicePlay.
			animationDrawable = (AnimationDrawable) ivVoiceAnimation.getDrawable();
			animationDrawable.start();
		}
	}

	private class ReLoadMsgListener implements OnClickListener {

		/**
		 * Message to queue again when its retry icon is tapped.
		 */
		private ChatContentModel contentModel;

		public ReLoadMsgListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View v) {
			// Retry happens only while the message is still missing locally and has a URL.
			if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
				// 未下载并且路径不为空
				int position = ChatContentHistoryAdapter.this.getPosition(contentModel);
				int firstvisiblePosition = listView.getFirstVisiblePosition();
				// 得到要更新的item的view
				View view = listView.getChildAt(position - firstvisiblePosition + 1);
				if (view == null)
					return;
				// The loading bar is shown only when the looked-up row has one.
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// Queues the download; a success clears the failure flag in onComplete.
				downloadChatContent(contentModel);
			}
		}

	}

	private void goToChatDetail(String url) {
		if (!TextUtils.isEmpty(url)) {
			// A "?a" placeholder is added when there is no query, so the "&" parameters appended
			// below form a valid query: "host/page" becomes "host/page?a&token=...&usercode=...".
			if (!url.contains("?")) {
				url = url + "?a";
			}
			ECloudApp app = ECloudApp.i();
			// The user code is looked up for the logged-in user's id, and the token comes from the
			// app's shared preferences.
			String usercode = ChatDAO.getInstance().getUserCodeForUserId("" + app.getLoginInfo().getUserid());
			SharedPreferences setting = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
					Context.MODE_PRIVATE);
			String token = setting.getString("token", "");
			// Token and user code are appended only to URLs that ChatContentAdapter.isServerUrl
			// accepts.
			if (ChatContentAdapter.isServerUrl(url)) {
				url = url + "&token=" + token + "&usercode=" + usercode;
			}
		}
		// The browser opens even for an empty or null URL, which is passed along unchanged.
		Intent intent = new Intent(mContext, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
		mContext.startActivity(intent);
	}
}
