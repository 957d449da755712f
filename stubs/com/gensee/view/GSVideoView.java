// Stand-in for the Gensee live SDK's GSVideoView: the live video view, a plain Android view here
// (the stand-in room carries no video, so it only ever shows its background).
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSVideoView extends View {
	public enum RenderMode {
		RM_FILL_CENTER_CROP
	}

	private RenderMode renderMode;

	public GSVideoView(Context context) {
		super(context);
	}

	public GSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRenderMode(RenderMode renderMode) {
		this.renderMode = renderMode;
	}

	/** Shows the default picture (the background) in place of any video frame. */
	public void renderDefault() {
		invalidate();
	}
}
