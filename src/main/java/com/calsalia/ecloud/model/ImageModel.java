package com.calsalia.ecloud.model;

/**
 * A cell of the upload image grid: itemtype 0 an image at path, 1 the add button, 2 the delete
 * button, 3 a blank cell.
 */
public class ImageModel {

	private String path;
	private int itemtype;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}
}
