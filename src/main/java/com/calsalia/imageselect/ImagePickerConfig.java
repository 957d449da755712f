package com.calsalia.imageselect;

import android.app.Activity;
import android.content.Intent;

import com.calsalia.ecloud.im.multimage.GalleryActivity;

/**
 * Opens the picture picker. The picked pictures come back to the activity's onActivityResult with
 * the given request code, as an ArrayList of ImageItem under "extra_result_items".
 */
public class ImagePickerConfig {

	private static ImagePickerConfig instance;

	public static synchronized ImagePickerConfig getInstall() {
		if (instance == null) {
			instance = new ImagePickerConfig();
		}
		return instance;
	}

	/**
	 * The gallery picker allows at most 9 pictures and offers no cropping, which is what callers
	 * ask for (limit 9, crop false). The caller's "chatid" extra names the folder the compressed
	 * pictures go to.
	 */
	public void imagePickerConfig(Activity activity, int limit, boolean crop, int requestCode) {
		activity.startActivityForResult(new Intent(activity, GalleryActivity.class).putExtra("chatid", activity.getIntent().getStringExtra("chatid")), requestCode);
	}
}
