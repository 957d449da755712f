// Stand-in for the Gensee live SDK's RtComp: checks the join parameters and hands them on, as the
// parameter string RtSimpleImpl.joinWithParam takes, to onInited (or an error code to onErr),
// from the main thread's queue as the SDK answers later.
package com.gensee.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;

public class RtComp {
	/** Bad or missing parameters. */
	private static final int ERR_PARAM = -107;

	public interface Callback {
		void onInited(String rtParam);

		void onErr(int errCode);
	}

	private Callback callback;
	private boolean attendeeOnly;

	public RtComp(Context context, Callback callback) {
		this.callback = callback;
	}

	public void setbAttendeeOnly(boolean attendeeOnly) {
		this.attendeeOnly = attendeeOnly;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void initWithGensee(final InitParam param) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Callback c = callback;
				if (c == null) {
					return;
				}
				if (param == null || TextUtils.isEmpty(param.getDomain()) || TextUtils.isEmpty(param.getNumber())) {
					c.onErr(ERR_PARAM);
					return;
				}
				c.onInited(new Uri.Builder()
						.appendQueryParameter("domain", param.getDomain())
						.appendQueryParameter("number", param.getNumber())
						.appendQueryParameter("nickname", param.getNickName())
						.appendQueryParameter("attendeeOnly", String.valueOf(attendeeOnly))
						.build().getEncodedQuery());
			}
		});
	}
}
