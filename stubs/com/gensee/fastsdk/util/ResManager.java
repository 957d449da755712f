// Stand-in for the Gensee fast SDK's ResManager: finds the app's resources by name.
package com.gensee.fastsdk.util;

import android.content.Context;

public class ResManager {
	private static final ResManager INSTANCE = new ResManager();
	private Context context;

	public static ResManager getIns() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The id of the string resource name, 0 when there is none. */
	public static int getStringId(String name) {
		Context c = INSTANCE.context;
		return c.getResources().getIdentifier(name, "string", c.getPackageName());
	}
}
