/*
 * Shows one chat message (text, voice or image) above two swipeable tabs that list the members who
 * have and have not read it. onCreate takes chatid, msgid and _id from the Intent, builds the
 * header, tab strip, message area, pager and lists, then hands the ids to ChatReaderController,
 * which reports back through the ChatReaderScreen methods notifyDataChanged, setReadCount and
 * setMessageText. Voice playback uses the shared VoicePlayer, whose completion and error callbacks
 * return here. A Boolean tag on voiceLayout records whether this screen thinks a clip is playing,
 * and every start, stop and failure path updates it.
 */
package com.calsalia.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ImageViewActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.controller.ChatReaderController;
import com.calsalia.ecloud.im.activity.adapter.ChatReaderListAdapter;
import com.calsalia.ecloud.im.activity.adapter.ReaderPageAdapter;
import com.calsalia.ecloud.model.ChatContentModel;
import com.calsalia.ecloud.model.ChatMemberModel;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.ChatReaderScreen;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.VoicePlayer;

import java.io.File;
import java.util.ArrayList;

public class ChatReaderActivity extends BaseActivity implements
		ChatReaderScreen, VoicePlayer.VoiceCallback, View.OnClickListener {

	public static final String TAG = "ChatReaderActivity";
	private String msgid;
	private String chatid;
	/**
	 * Falls back to 0 when the Intent carries no "_id" extra.
	 */
	private int _id;
	private TextView readTabActivity;
	private TextView noReadTabActivity;
	private ViewPager mPager;//页卡视图
	/**
	 * The order of this list fixes the page indices: 0 is the read tab and 1 is the unread tab.
	 * PageOnClickListener and onPageSelected rely on these indices.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();//Tab页面列表
	private View readView;//已读
	private View noReadView;//未读
	private ListView readListView;
	private ListView noReadListView;
	/**
	 * Both member lists are created once and passed to the adapters, so notifyDataChanged must
	 * refill them in place and never replace them.
	 */
	private ArrayList<ChatMemberModel> readList=new ArrayList<ChatMemberModel>();
	private ArrayList<ChatMemberModel> noReadList=new ArrayList<ChatMemberModel>();
	private ChatReaderListAdapter readerListAdapter;
	private ChatReaderListAdapter noReaderListAdapter;
	private int bottomLineWidth;
	private ImageView ivBottomLine;
	/**
	 * Holds half the screen width, which is where the second tab's indicator starts; set in
	 * initWidth.
	 */
	private int position_one;
	/**
	 * Gap that centres the bottom line inside a half-screen tab; set in initWidth.
	 */
	private int offset = 0;
	/**
	 * Last selected page. onPageSelected uses it to choose the direction of the indicator
	 * animation.
	 */
	private int currIndex = 0;
	private ChatReaderController controller;
	private LinearLayout contentLayout;
	private FrameLayout voiceLayout;
	private FrameLayout imageLayout;
	private TextView contentText;
	private ImageView voiceIcon;
	private ProgressBar voiceLoagingBar;
	private TextView voiceSizeText;
	private ImageView imageIcon;
	private ProgressBar imageLoagingBar;
	private AnimationDrawable animationDrawable;
	private AudioManager am;
	private VoicePlayer voicePlayer;
	/**
	 * Set by setMessageText and read by the voice and image click handlers.
	 */
	private ChatContentModel model;
	/**
	 * mDstWidth and mDstHeight are the size bounds passed to FileHelper.readImageFile when the
	 * image attachment is decoded.
	 */
	private int mDstWidth;
	private int mDstHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reader);
		
		this.chatid = this.getIntent().getStringExtra("chatid");
		this.msgid = this.getIntent().getStringExtra("msgid");
		this._id = this.getIntent().getIntExtra("_id", 0);
		
		mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height);
		
		initHeaderView();
		initWidth();
		initContentView();
		initPagerView();
		// Must run after initPagerView, because the list views are looked up inside readView and
		// noReadView, which are inflated there.
		initLists();
		// Created after every view and adapter exists, so any callback the controller makes finds
		// them ready.
		controller = new ChatReaderController(this,this);
		controller.initialize(this.userid, this.chatid, this.msgid, this._id);
		this.voicePlayer = VoicePlayer.getInstance();
		// VoicePlayer is a shared instance, so registering here sends its completion and error
		// events to this activity.
		voicePlayer.setVoiceCallback(this);
		
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped and the audio mode reset to normal, because playingVoice may have
		// switched it to in-call or ringtone mode.
		controller.destroy();
		if (voicePlayer != null) {
			if (voicePlayer.isPlaying()) {
				voicePlayer.stop();
			}
		}
		if (am != null) {
			am.setMode(AudioManager.MODE_NORMAL);
		}
	}
	
	private void initHeaderView(){
		this.initHeader();
		
		this.setTopTitle(getResources().getString(R.string.read_list));
		this.hiddenFunctionButton();
	}
	
	private void initWidth(){
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Reads the line's declared layout width, which is used as its pixel width in the offset
		// calculation.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 1080 px wide screen and a 200 px line give (540 - 200) / 2 = 170 px.
		offset = (int) ((screenW / 2.0 - bottomLineWidth) / 2);//计算偏移量
		
		position_one = (int) (screenW / 2.0);
		
		readTabActivity = (TextView) findViewById(R.id.read_view);
		readTabActivity.setOnClickListener(new PageOnClickListener(0));
		// The read tab starts highlighted to match page 0, which the pager shows first.
		readTabActivity.setBackgroundColor(getResources().getColor(R.color.gray1));
		
		noReadTabActivity = (TextView) findViewById(R.id.no_read_view);
		noReadTabActivity.setOnClickListener(new PageOnClickListener(1));
	}
	
	private void initContentView(){
		contentLayout = (LinearLayout) findViewById(R.id.content_text_layout);
		voiceLayout = (FrameLayout) findViewById(R.id.voice_layout);
		// false means not playing. onClick casts this tag to Boolean, so it must be set before any
		// click arrives.
		voiceLayout.setTag(false);
		voiceLayout.setOnClickListener(this);
		imageLayout = (FrameLayout) findViewById(R.id.image_layout);
		imageLayout.setOnClickListener(this);
		contentText = (TextView) findViewById(R.id.content_text);
		voiceIcon = (ImageView) findViewById(R.id.ivVoiceIco);
		voiceLoagingBar = (ProgressBar) findViewById(R.id.ivloadingBar_voice);
		voiceSizeText = (TextView) findViewById(R.id.tvVoiceSize);
		imageIcon = (ImageView) findViewById(R.id.ivImageIco);
		imageLoagingBar = (ProgressBar) findViewById(R.id.ivloadingBar_image);
	}

	private void initLists(){
		readListView = (ListView) readView.findViewById(R.id.im_chat_read_list_lv);
		readerListAdapter = new ChatReaderListAdapter(this,readList);
		readListView.setAdapter(readerListAdapter);
		
		noReadListView = (ListView) noReadView.findViewById(R.id.im_chat_no_read_list_lv);
		noReaderListAdapter = new ChatReaderListAdapter(this,noReadList);
		noReadListView.setAdapter(noReaderListAdapter);
	}
	
	//初始化页卡内容区
	private void initPagerView() {
		mPager = (ViewPager) findViewById(R.id.reader_pager);
		LayoutInflater mInflater = getLayoutInflater();
		
		// Inflated without a parent; ReaderPageAdapter attaches these views to the pager.
		readView = mInflater.inflate(R.layout.im_chat_read_tab, null);
		noReadView = mInflater.inflate(R.layout.im_chat_no_read_tab, null);
		
		viewList.add(readView);// 添加页卡视图
		viewList.add(noReadView);
		
		ReaderPageAdapter pageAdapter = new ReaderPageAdapter(viewList);// 填充ViewPager的数据适配器
		mPager.setAdapter(pageAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 头标点击监听
	 */
	public class PageOnClickListener implements View.OnClickListener {
		private int index = 0;

		public PageOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// An animation is only built when the page actually switches between 0 and 1, judged
			// from currIndex.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					// Slides the indicator from the second tab back to x = 0. With a 1080 px
					// screen it moves from 540 to 0.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					
					readTabActivity.setBackgroundColor(getResources().getColor(R.color.gray1));
					noReadTabActivity.setBackgroundColor(getResources().getColor(R.color.gray));
					
				}
				break;
			case 1:
				if (currIndex == 0) {
					// Slides the indicator from the centred offset to the second tab, for example
					// from 170 to 540.
					animation = new TranslateAnimation(offset, position_one, 0, 0);
					
					readTabActivity.setBackgroundColor(getResources().getColor(R.color.gray));
					noReadTabActivity.setBackgroundColor(getResources().getColor(R.color.gray1));
				}
				break;
			}
			currIndex = position;
			// The translation only moves the drawing and not the view, so fillAfter keeps the line
			// at its end position.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(500);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void notifyDataChanged(ArrayList<ChatMemberModel> readList,
			ArrayList<ChatMemberModel> noReadList) {
		// Clear and addAll keep the same list instances that the adapters hold, so
		// notifyDataSetChanged shows the new rows.
		this.readList.clear();
		this.readList.addAll(readList);
		this.noReadList.clear();
		this.noReadList.addAll(noReadList);
		readerListAdapter.notifyDataSetChanged();
		noReaderListAdapter.notifyDataSetChanged();
	}

	@Override
	public void setReadCount(int readCount, int unReadCount) {
		// Each tab shows its label followed by the count in parentheses; a read count of 3 appends
		// "(3)".
		readTabActivity.setText(getResources().getString(R.string.readed) + "(" + readCount + ")");
		noReadTabActivity.setText(getResources().getString(R.string.unread) + "(" + unReadCount + ")");
	}

	@Override
	public void setMessageText(ChatContentModel contentModel) {
		model = contentModel;
		// 0: text, 2: voice, 1: image
		if (contentModel.getContenttype() == 0) {
			contentLayout.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
			contentText.setText(contentModel.getContent());
		} else if (contentModel.getContenttype() == 2) {
			contentLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
			// The size is shown with a trailing double-quote mark. The right padding grows by 5 px
			// per unit, so a size of 10 gives 40 px and longer clips get wider bubbles.
			voiceSizeText.setText(contentModel.getAttachmentSize() + "\"");
			voiceSizeText.setPadding(voiceSizeText.getPaddingLeft(), voiceSizeText.getPaddingTop(),
					contentModel.getAttachmentSize() * 5 - 10, voiceSizeText.getPaddingBottom());
		} else if (contentModel.getContenttype() == 1) {
			contentLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
			showImageMessage(contentModel, imageIcon);
		}
	}
	
	private void showImageMessage(ChatContentModel model, ImageView imageView) {
		// bitmap starts as null, so the attachment file is always decoded within mDstWidth by
		// mDstHeight. When decoding yields null, the default image icon is shown instead.
		Bitmap bitmap = null;
		if (bitmap == null) {
			File imageFile = new File(model.getAttachment());
			bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.default_image_icon);
		}
	}

	private void startVoicePlay() {
		// Swaps in the animated icon and then casts its drawable, which relies on that resource
		// being an AnimationDrawable.
		voiceIcon.setImageResource(R.drawable.chat_voice_left_anim);
		animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
		animationDrawable.start();
	}

	private void stopVoicePlay() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// Puts back the static icon whether or not the animation was running.
		voiceIcon.setImageResource(R.drawable.chat_voice_left_playing);
	}
	
	@Override
	public void onPlayCompletion(ChatContentModel contentMode) {
		// Restores normal audio mode and resets the tag, so the next tap on the voice bubble
		// starts playback again.
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
		voiceLayout.setTag(false);
	}

	@Override
	public void onPlayError(ChatContentModel contentMode) {
		// The error path does the same reset as completion, so the icon and tag never stay in the
		// playing state.
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
		voiceLayout.setTag(false);
	}

	private void playingVoice(ChatContentModel model) {
		// onClick has already set the playing icon and tag, so each early exit here (no SD card,
		// missing file, empty file) must undo both.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(this, "SD卡未装载", Toast.LENGTH_SHORT).show();
			stopVoicePlay();
			voiceLayout.setTag(false);
			return;
		}
		File file = new File(model.getAttachment());
		if (!file.exists() || file.length() == 0) {
			Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
			stopVoicePlay();
			voiceLayout.setTag(false);
		} else {
			if (!TextUtils.isEmpty(model.getAttachment())) {
				// If isPlaySelf holds for this model, the tap stops playback instead of restarting
				// it.
				if (voicePlayer.isPlaySelf(model)) {
					stopVoicePlay();
					voicePlayer.stop();
				} else {
					// Any other clip that is playing is stopped before the new one starts.
					if (voicePlayer.isPlaying()) {
						stopVoicePlay();
						voicePlayer.stop();
					}
					// Reads the "audioincall" flag from the preferences file named by the
					// packagename string, defaulting to false. true selects MODE_IN_CALL and false
					// selects MODE_RINGTONE.
					boolean audioIncall = this
							.getSharedPreferences(
									this.getResources().getString(
											R.string.packagename),
									Context.MODE_PRIVATE).getBoolean("audioincall", false);
					if (audioIncall) {
						am.setMode(AudioManager.MODE_IN_CALL);
					} else {
						am.setMode(AudioManager.MODE_RINGTONE);
					}
					// The message is marked as listened before playback begins.
					ChatDAO.getInstance().updateListenFlag(model.getId());
					
					startVoicePlay();
					voicePlayer.play(model);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.voice_layout) {
			// The tag holds the playing state set in initContentView and in the playback paths.
			boolean isPlaying = (Boolean)voiceLayout.getTag();
			if (!isPlaying) {
				// Starts the icon animation and sets the tag before the checks in playingVoice
				// run; that method resets both if playback cannot start.
				startVoicePlay();
				voiceLayout.setTag(true);
				
				this.playingVoice(model);
			} else {
				stopVoicePlay();
				voiceLayout.setTag(false);
				
				voicePlayer.stop();
				// A manual stop resets the audio mode here, because stopping playback directly
				// does not go through onPlayCompletion in this class.
				am.setMode(AudioManager.MODE_NORMAL);
			}
		} else if (v.getId() == R.id.image_layout) {
			// Opens the image viewer on the local attachment file and passes the message id along
			// with the path.
			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
			startActivity(intent);
		}
	}
}
