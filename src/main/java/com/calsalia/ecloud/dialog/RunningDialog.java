/*
 * Wraps a Dialog with no title, a transparent window and a layout holding one image and one
 * message line; touches outside do not cancel it. When the image resource is an AnimationDrawable,
 * show() starts the animation and dismiss() stops it, so the frames run only while the dialog is
 * on screen.
 */
package com.calsalia.ecloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * 加载中对话框：转动的图片加一行提示
 */
public class RunningDialog extends Dialog {

	private ImageView imageView;
	private TextView messageView;

	public RunningDialog(Context context, String message, int drawableResId) {
		super(context);
		// Must run before setContentView, because Android refuses window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.running_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		imageView = (ImageView) findViewById(R.id.running_dialog_image);
		messageView = (TextView) findViewById(R.id.running_dialog_message);
		imageView.setImageResource(drawableResId);
		setMessage(message);
	}

	public void setMessage(String message) {
		messageView.setText(message);
		// A null or empty message hides the text view with GONE, leaving only the image.
		messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	@Override
	public void show() {
		super.show();
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	@Override
	public void dismiss() {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
		super.dismiss();
	}
}
