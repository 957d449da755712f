package com.calsalia.ecloud.ec.share;

import java.io.Serializable;

/**
 * What is shared: messageType is one of ShareTool.Text, Image, News. Serializable, as it goes to the
 * Weibo share screen in an Intent.
 */
public class ShareModel implements Serializable {

	private String messageType;
	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
