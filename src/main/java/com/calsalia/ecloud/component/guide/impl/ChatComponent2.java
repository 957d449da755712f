/*
 * Guide step that inflates chatim_layout2, fits it centred and anchors it on the top, with an x
 * offset of -50 and a y offset of 120.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 聊天界面的引导2
 */

public class ChatComponent2 implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// A new view is inflated on each call, with no parent.
		return inflater.inflate(R.layout.chatim_layout2, null);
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
