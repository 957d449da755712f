/*
 * Entry point that hands group avatar creation to ImageUtil, which builds the icon from the member
 * list.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.calsalia.ecloud.model.ChatMemberModel;

import java.util.List;

public final class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * 群组chatid的合成头像（见ImageUtil.createCGroupIcon），没有成员时为null
	 */
	public static Bitmap createCGroupIcon(List<ChatMemberModel> memberlist, Context context, String chatid) {
		return ImageUtil.createCGroupIcon(memberlist, context);
	}
}
