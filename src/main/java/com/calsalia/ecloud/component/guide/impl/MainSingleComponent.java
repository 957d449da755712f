/*
 * Guide step whose view is the RelativeLayout root of guide_main_1, fitted centred and anchored
 * with ANCHOR_OVER, with zero offsets on both axes.
 */
package com.calsalia.ecloud.component.guide.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.guide.Component;

public class MainSingleComponent implements Component {
	
	@Override
	public View getView(LayoutInflater inflater) {
		// The cast needs guide_main_1 to have a RelativeLayout as its root; any other root type
		// throws ClassCastException here.
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.guide_main_1, null);
		rl.findViewById(R.id.guide_main_bottom);
		return rl;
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
		return 0;
	}

	@Override
	public int getAnchor() {
		return Component.ANCHOR_OVER;
	}

}
