/*
 * Describes one boarding-pass upload with its owner, flight details, status, error code, upload
 * time and images. Both it and its FlyImage entries are Serializable, so a whole upload can travel
 * in an Intent or a Bundle. FlyImage is a non-static inner class: each image is made as model.new
 * FlyImage() and holds a reference to its FlyModel. Serializing an image therefore also writes its
 * enclosing upload.
 */
package com.calsalia.ecloud.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A boarding-pass upload: a row of im_mmtf. status 0 uploading, 2 uploaded, 3 failed (errcode says
 * why); uploadtime in milliseconds.
 */
public class FlyModel implements Serializable {

	private int _id;
	private int userid;
	private String usercode;
	/**
	 * Kept as a string as it arrives; nothing here parses it.
	 */
	private String date;
	private String airport;
	private String flyNum;
	private String loginNum;
	private int status;
	/**
	 * Only meaningful together with status 3.
	 */
	private String errcode;
	private long uploadtime;
	/**
	 * Created empty and has no setter, so getImages always returns this same non-null list, and
	 * callers add or remove images through it.
	 */
	private List<FlyImage> images = new ArrayList<FlyImage>();

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAirport() {
		return airport;
	}

	public void setAirport(String airport) {
		this.airport = airport;
	}

	public String getFlyNum() {
		return flyNum;
	}

	public void setFlyNum(String flyNum) {
		this.flyNum = flyNum;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public long getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(long uploadtime) {
		this.uploadtime = uploadtime;
	}

	public List<FlyImage> getImages() {
		return images;
	}

	/**
	 * One image of the upload: the picked file, its compressed copy and the transfer token. status
	 * 1 sending, 2 sent.
	 */
	public class FlyImage implements Serializable {

		private String srcPath;
		private String destPath;
		private String imgName;
		private String token;
		/**
		 * Tracks one image separately from the upload's own status.
		 */
		private int status;

		public String getSrcPath() {
			return srcPath;
		}

		public void setSrcPath(String srcPath) {
			this.srcPath = srcPath;
		}

		public String getDestPath() {
			return destPath;
		}

		public void setDestPath(String destPath) {
			this.destPath = destPath;
		}

		public String getImgName() {
			return imgName;
		}

		public void setImgName(String imgName) {
			this.imgName = imgName;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
