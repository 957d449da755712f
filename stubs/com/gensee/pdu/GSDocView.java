// Stand-in for the Gensee live SDK's GSDocView: the view that shows shared documents, here a plain
// Android view (no document is ever shared in the stand-in room).
package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocView extends View {
	public interface OnDocViewEventListener {
		boolean onDoubleClicked(GSDocView view);

		boolean onSingleClicked(GSDocView view);

		boolean onEndHDirection(GSDocView view, int dir, int switchState);
	}

	private OnDocViewEventListener listener;

	public GSDocView(Context context) {
		super(context);
	}

	public GSDocView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
		this.listener = listener;
	}
}
