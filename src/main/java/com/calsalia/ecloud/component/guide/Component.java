/*
 * Describes one step of a guide overlay: the view to inflate for it, a fit value, x and y offsets,
 * and an anchor relative to a target.
 */
package com.calsalia.ecloud.component.guide;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
	
	public static final int ROUNDRECT = 0;
	public static final int CIRCLE = 1;
	
	/**
	 * Values for getFitPosition; every implementation here returns FIT_CENTER except
	 * appLightComponent, which returns FIT_START.
	 */
	public static final int FIT_CENTER = 0x20;
	public static final int FIT_START = 0x10;
	public static final int FIT_END = 0x30;
	
	public static final int ANCHOR_LEFT = 1;
	public static final int ANCHOR_TOP = 2;
	public static final int ANCHOR_RIGHT = 3;
	public static final int ANCHOR_BOTTOM = 4;
	public static final int ANCHOR_OVER = 5;
	
	public View getView(LayoutInflater inflater);
	
	public int getFitPosition();
	
	public int getXOffset();
	
	public int getYOffset();
	
	public int getAnchor();
	
}
