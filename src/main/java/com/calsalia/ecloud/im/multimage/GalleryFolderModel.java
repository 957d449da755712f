/*
 * Plain data holder for one gallery folder: its name, an image path, a count kept as text and a
 * media id. toString prints the first three fields but not the id.
 */
package com.calsalia.ecloud.im.multimage;

public class GalleryFolderModel {
	
	private String folderName;
	
	private String imgPath;
	
	private String imgCount;
	/*多媒体ID*/
	private long imageid;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgCount() {
		return imgCount;
	}

	public void setImgCount(String imgCount) {
		this.imgCount = imgCount;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	@Override
	public String toString() {
		return "GallerFolderModel [folderName=" + folderName + ", imgPath="
				+ imgPath + ", imgCount=" + imgCount + "]";
	}
	
}
