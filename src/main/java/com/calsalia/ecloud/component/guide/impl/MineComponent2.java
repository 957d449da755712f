/*
 * Guide step that inflates layout_minecomponent2, fits it centred and anchors it at the bottom,
 * with no x offset and a y offset of 100.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 我的界面的引导2
 */

public class MineComponent2 implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Inflated with no parent, so a new view is made on every call.
		return inflater.inflate(R.layout.layout_minecomponent2, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return 0;
	}

	@Override
	public int getYOffset() {
		return 100;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_BOTTOM;
	}
	
}
