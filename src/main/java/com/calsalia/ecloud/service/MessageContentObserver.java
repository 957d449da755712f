/*
 * Callback for a message change, given the Uri that changed.
 */
package com.calsalia.ecloud.service;

import android.net.Uri;

public interface MessageContentObserver {
	
	void onMessageChange(Uri uri);
}
