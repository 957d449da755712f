/*
 * Builds the share popup each time showShareWindow runs, anchored to the bottom of the activity
 * window, and acts as the click listener for every button. A click closes the popup, picks a new
 * ShareTool for the chosen network plus a position number, passes it the ShareModel from
 * setShareParams, then calls share.
 */
package com.calsalia.ecloud.ec.share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calsalia.ecloud.R;

/**
 * 分享窗口：选微信好友、微信朋友圈、QQ好友、QQ空间或新浪微博，由对应的ShareTool分享setShareParams给的内容
 */
public class EcloudShare implements View.OnClickListener {
	/** 新浪微博在ShareTool编号(0-3)之后 */
	private static final int SINA_WEIBO = 4;

	private final Activity activity;
	private ShareModel shareModel;
	private PopupWindow popupWindow;

	public EcloudShare(Activity activity) {
		this.activity = activity;
	}

	public void setShareParams(ShareModel shareModel) {
		this.shareModel = shareModel;
	}

	public void showShareWindow() {
		View view = View.inflate(activity, R.layout.share_window, null);
		view.findViewById(R.id.share_weixin_friend).setOnClickListener(this);
		view.findViewById(R.id.share_weixin_moments).setOnClickListener(this);
		view.findViewById(R.id.share_qq_friend).setOnClickListener(this);
		view.findViewById(R.id.share_qzone).setOnClickListener(this);
		view.findViewById(R.id.share_sina_weibo).setOnClickListener(this);
		view.findViewById(R.id.share_cancel).setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background is what lets outside touches dismiss the popup on older Android
		// versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		// Does nothing if the popup was never shown or is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int id = v.getId();
		ShareTool tool;
		int position;
		if (id == R.id.share_weixin_friend || id == R.id.share_weixin_moments) {
			tool = new WeixinShareTool(activity);
			// Positions are WeChat friend 0, moments 1, QQ friend 2, Qzone 3 and Weibo 4.
			position = id == R.id.share_weixin_friend ? 0 : 1;
		} else if (id == R.id.share_qq_friend || id == R.id.share_qzone) {
			tool = new QQshareTool(activity);
			position = id == R.id.share_qq_friend ? 2 : 3;
		} else if (id == R.id.share_sina_weibo) {
			tool = new SinaWeiboShareTool(activity);
			position = SINA_WEIBO;
		} else {
			// Cancel and any other id only close the popup.
			return;
		}
		// shareModel is null here if setShareParams was never called.
		tool.initShare(shareModel);
		tool.share(position);
	}
}
