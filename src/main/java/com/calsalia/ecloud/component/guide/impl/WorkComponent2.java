/*
 * Guide step that inflates workcomponent_layout2, fits it centred and anchors it at the bottom,
 * with an x offset of -170 and a y offset of 350.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 *工作圈界面的引导2
 */

public class WorkComponent2 implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Each call inflates a new view with no parent.
		return inflater.inflate(R.layout.workcomponent_layout2, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return -170;
	}

	@Override
	public int getYOffset() {
		return 350;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_BOTTOM;
	}
	
}
