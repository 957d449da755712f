/*
 * Guide step that inflates layout_compile3, fits it centred and anchors it on the left, with an x
 * offset of 260 and a y offset of 500.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 编辑界面的引导4
 */

public class CompileComponent3 implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Each call inflates a separate, parentless view.
		return inflater.inflate(R.layout.layout_compile3, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return 260;
	}

	@Override
	public int getYOffset() {
		return 500;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_LEFT;
	}
	
}
