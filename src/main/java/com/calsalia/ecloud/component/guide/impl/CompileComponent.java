/*
 * Guide step that inflates layout_compile, centred and anchored on the left, with a fixed y offset
 * of 100 and an x offset chosen by the caller.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 编辑界面的引导1
 */

public class CompileComponent implements Component {

	/**
	 * Set once by the constructor and returned as is by getXOffset.
	 */
	private int num=0;
	public CompileComponent(int numss){
		this.num = numss;
	}
	
	@Override
	public View getView(LayoutInflater inflater) {
		// Inflated with a null parent, so a new view with its root layout_ attributes ignored
		// comes back on each call.
		return inflater.inflate(R.layout.layout_compile, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_CENTER;
	}

	@Override
	public int getXOffset() {
		return num;
	}

	@Override
	public int getYOffset() {
		return 100;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_LEFT;
	}
	
}
