/*
 * Guide step that inflates layout_compile2, fits it centred and anchors it on the left, offset by
 * 320 on both the x and the y axis.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 编辑界面的引导3
 */

public class CompileComponent2 implements Component {

	
	@Override
	public View getView(LayoutInflater inflater) {
		// With no parent, the root's layout_ attributes are dropped.
		return inflater.inflate(R.layout.layout_compile2, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return 320;
	}

	@Override
	public int getYOffset() {
		return 320;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_LEFT;
	}
	
}
