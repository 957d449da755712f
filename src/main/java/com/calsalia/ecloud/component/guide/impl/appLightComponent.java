/*
 * Guide step that inflates guide_applight_1_ and anchors it on the top with offsets -50 and 45; it
 * is the only step here fitted at the start rather than the centre.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

public class appLightComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.guide_applight_1_, null);
	}
	
	@Override
	public int getFitPosition() {
		return Component.FIT_START;
	}

	@Override
	public int getXOffset() {
		return -50;
	}

	@Override
	public int getYOffset() {
		return 45;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_TOP;
	}
	
}
