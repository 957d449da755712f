package com.calsalia.ecloud.model;

import java.util.List;

/**
 * An advert sent as a chat message, filled by Gson from its JSON text: {"adv":true,"imgs":[{"imgsrc":
 * ..,"url":..}],"descBtn":{"title":..,"url":..},"closeBtn":"0"}. A message holding agreenKey that
 * Gson reads with adv true is an advert.
 */
public class AdPictureModel {

	public static final String agreenKey = "\"adv\"";

	private boolean adv;
	private List<ImgsBean> imgs;
	private DescBtnBean descBtn;
	private String closeBtn;

	public boolean isAdv() {
		return adv;
	}

	public List<ImgsBean> getImgs() {
		return imgs;
	}

	public DescBtnBean getDescBtn() {
		return descBtn;
	}

	public String getCloseBtn() {
		return closeBtn;
	}

	public static class ImgsBean {

		private String imgsrc;
		private String url;

		public String getImgsrc() {
			return imgsrc;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class DescBtnBean {

		private String title;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
