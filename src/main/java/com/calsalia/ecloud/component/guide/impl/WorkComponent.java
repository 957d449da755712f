/*
 * Guide step that inflates workcomponent_layout, fits it centred and anchors it on the left, with
 * an x offset of 20 and a y offset of 95.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 *工作圈界面的引导1
 */

public class WorkComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Inflated with no parent on every call.
		return inflater.inflate(R.layout.workcomponent_layout, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return 20;
	}

	@Override
	public int getYOffset() {
		return 95;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_LEFT;
	}
	
}
