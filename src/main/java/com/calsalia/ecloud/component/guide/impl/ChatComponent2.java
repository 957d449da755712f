package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 聊天界面的引导2
 */

public class ChatComponent2 implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// A new view is inflated on each call, with no parent. The layout's root must stay a
		// RelativeLayout or the cast throws.
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.chatim_layout2, null);
		return rl;
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return -50;
	}

	@Override
	public int getYOffset() {
		return 120;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_TOP;
	}
	
}
