package com.calsalia.ecloud.model;

import com.calsalia.ecloud.im.multimage.GalleryFolderModel;

/**
 * A gallery folder as the picture picker names it: name and count over GalleryFolderModel's folder
 * name and image count; imageid is the folder's first image.
 */
public class PictureFolder extends GalleryFolderModel {

	public String getName() {
		return getFolderName();
	}

	public void setName(String name) {
		setFolderName(name);
	}

	public int getCount() {
		return Integer.parseInt(getImgCount());
	}

	public void setCount(int count) {
		setImgCount(String.valueOf(count));
	}
}
