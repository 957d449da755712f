/*
 * Carries one gallery picture: its id, file path and selection tick. The Parcelable methods write
 * and read the three fields in one fixed order, so a picker can pass lists of these between
 * screens and get the ticks back.
 */
package com.calsalia.ecloud.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a gallery folder with its tick. Parcelable, as the picker hands lists of them to the
 * preview and back.
 */
public class PictureFolderItem implements Parcelable {

	private long imageid;
	private String filePath;
	private boolean selected;

	public PictureFolderItem() {
	}

	/**
	 * Must read in the same order writeToParcel writes (long, string, int); the tick travels as an
	 * int, and any nonzero value reads back as true.
	 */
	protected PictureFolderItem(Parcel in) {
		imageid = in.readLong();
		filePath = in.readString();
		selected = in.readInt() != 0;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0 is the right flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(imageid);
		dest.writeString(filePath);
		// Parcel offers no boolean write here, so the tick becomes 1 or 0.
		dest.writeInt(selected ? 1 : 0);
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild items and arrays from a Parcel.
	 */
	public static final Creator<PictureFolderItem> CREATOR = new Creator<PictureFolderItem>() {
		@Override
		public PictureFolderItem createFromParcel(Parcel in) {
			return new PictureFolderItem(in);
		}

		@Override
		public PictureFolderItem[] newArray(int size) {
			return new PictureFolderItem[size];
		}
	};
}
