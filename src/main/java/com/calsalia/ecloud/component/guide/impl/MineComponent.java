/*
 * Guide step that inflates layout_minecomponent, fits it centred and anchors it at the bottom,
 * with an x offset of -30 and no y offset.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 我的界面的引导
 */

public class MineComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// With no parent given, each call returns a new view.
		return inflater.inflate(R.layout.layout_minecomponent, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return -30;
	}

	@Override
	public int getYOffset() {
		return 0;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_BOTTOM;
	}
	
}
