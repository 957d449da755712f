package com.calsalia.ecloud.im.video;

import com.calsalia.ecloud.model.PictureFolderItem;

/**
 * A video file of the picker with its tick: a picker item like a picture's.
 */
public class VideoInfoItem extends PictureFolderItem {
}
