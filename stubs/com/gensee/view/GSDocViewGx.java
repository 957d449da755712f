// Stand-in for the Gensee live SDK's GSDocViewGx: the document view, a plain Android view here.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocView;

public class GSDocViewGx extends GSDocView {
	public GSDocViewGx(Context context) {
		super(context);
	}

	public GSDocViewGx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
