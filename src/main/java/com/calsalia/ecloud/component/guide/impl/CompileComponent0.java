/*
 * Guide step that inflates layout_compile0, centred and anchored on the left, with a fixed y
 * offset of 25 and an x offset chosen by the caller.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

/**
 * 编辑界面的引导2
 */

public class CompileComponent0 implements Component {

	/**
	 * Set once by the constructor and returned unchanged by getXOffset.
	 */
	private int num=0;
	public CompileComponent0(int numss){
		this.num = numss;
	}
	
	@Override
	public View getView(LayoutInflater inflater) {
		// A null parent means each call returns a new view whose root layout_ attributes are
		// ignored.
		return inflater.inflate(R.layout.layout_compile0, null);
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
		return 25;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_LEFT;
	}
	
}
