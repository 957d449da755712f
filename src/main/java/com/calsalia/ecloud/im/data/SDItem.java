package com.calsalia.ecloud.im.data;

import java.io.File;

/**
 * A file or folder of the file browser, with its tick.
 */
public class SDItem {

	private final File file;
	private final String name;
	private boolean selected;

	public SDItem(File file, String name, boolean selected) {
		this.file = file;
		this.name = name;
		this.selected = selected;
	}

	public File getFile() {
		return file;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
