/*
 * Builds a popup from the chat_popupwindow layout with a delete button and a forward button. Both
 * buttons share one caller-supplied click listener, so that listener must tell them apart by view
 * id. The public setters always change both buttons together: enabled state, text color and text.
 */
package com.calsalia.ecloud.schedule.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.calsalia.ecloud.R;

/**
 * chat delete pop window
 */
public class ChatDeletePopupWindow extends PopupWindow {

    private Button btn_delete, btn_forward;
    private View mMenuView;

    @SuppressWarnings("deprecation")
    public ChatDeletePopupWindow(Activity context,
	    View.OnClickListener itemsOnClick) {
	super(context);
	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Inflated with a null parent, so the layout's root size is not applied; width and height are
	// set on the window below instead.
	mMenuView = inflater.inflate(R.layout.chat_popupwindow, null);
	btn_delete = (Button) mMenuView
		.findViewById(R.id.popupwindow_delete_btn);
	btn_forward = (Button) mMenuView
		.findViewById(R.id.popupwindow_forwarding_btn);
	// 设置按钮监听
	btn_delete.setOnClickListener(itemsOnClick);
	btn_forward.setOnClickListener(itemsOnClick);
	// 设置弹出窗体的View
	this.setContentView(mMenuView);
	// 设置弹出窗体的宽
	this.setWidth(LayoutParams.FILL_PARENT);
	// 设置弹出窗体的高
	this.setHeight(LayoutParams.WRAP_CONTENT);
	// 设置弹出窗体的背景
	this.setBackgroundDrawable(new BitmapDrawable());
	this.setTouchable(true);
	this.setOutsideTouchable(false);

    }

    /**
     * Enables or disables both buttons at once; there is no way to change only one.
     */
    public void setCanClick(boolean canClick) {
	btn_delete.setEnabled(canClick);
	btn_forward.setEnabled(canClick);
    }

    public void setTextColor(int color) {
	btn_delete.setTextColor(color);
	btn_forward.setTextColor(color);
    }

    /**
     * Both values are string resource ids: the left one goes to the delete button and the right
     * one to the forward button.
     */
    public void setButtonText(int leftStringID, int rightStringID) {
	btn_delete.setText(leftStringID);
	btn_forward.setText(rightStringID);
    }

}
