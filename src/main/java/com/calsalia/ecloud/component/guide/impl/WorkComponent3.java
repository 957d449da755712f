/*
 * Guide step that inflates workcomponent_layout3, fits it centred and anchors it at the bottom,
 * with the same x offset as WorkComponent2 and a y offset of 450.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 工作圈界面的引导3
 */

public class WorkComponent3 implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.workcomponent_layout3, null);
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
		return 450;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_BOTTOM;
	}
	
}
