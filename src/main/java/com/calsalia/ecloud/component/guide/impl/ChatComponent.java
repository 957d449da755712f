/*
 * Guide step that inflates chatim_layout, fits it centred and anchors it on the left, with an x
 * offset of 25 and a y offset of -30.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 聊天界面的引导1
 */

public class ChatComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Inflated without a parent, so the root's layout_ attributes are ignored.
		return inflater.inflate(R.layout.chatim_layout, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return 25;
	}

	@Override
	public int getYOffset() {
		return -30;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_LEFT;
	}
	
}
