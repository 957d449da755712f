/*
 * Builds a news-type PlatformMessage holding a list of articles, each a NewsItem with a title,
 * description, picture URL and link, from JSON or XML input. The constructor fixes contenttype to
 * News. Each parser creates one NewsItem per article, appends it through setImageItems, and copies
 * the first non-empty article title into the message title. parseJson reads an Articles array with
 * lowercase keys, while parse fills each item between an item start tag and its end tag.
 */
package com.calsalia.ecloud.ec.model;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class NewsMessage extends PlatformMessage {

	/**
	 * An inner, non-static class, so each item is created through an existing message as
	 * message.new NewsItem().
	 */
	public class NewsItem {
		/** 图片消息名称 */
		private String title;

		/** 图片描述 */
		private String description;

		/** 图片url地址 */
		private String imageurl;

		/** 图片链接 */
		private String imagelink;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		public String getImagelink() {
			return imagelink;
		}

		public void setImagelink(String imagelink) {
			this.imagelink = imagelink;
		}
	}

	private static final String ToUserElement = "ToUserName";

	private static final String FromUserElement = "FromUserName";

	private static final String CreateTimeElement = "CreateTime";

	private static final String ArticlesElement = "Articles";

	private static final String ItemElement = "item";

	private static final String TitleElement = "title";

	private static final String DescriptionElement = "description";

	private static final String PicUrlElement = "PicUrl";

	private static final String UrlElement = "Url";

	/**
	 * Created empty along with the message and only grows; getImageItems returns this same list,
	 * so a caller's changes to it show up in the message.
	 */
	private ArrayList<NewsItem> imageItems = new ArrayList<NewsItem>();

	public ArrayList<NewsItem> getImageItems() {
		return imageItems;
	}

	/**
	 * Appends one item instead of replacing the list, so the order of calls becomes the order of
	 * articles.
	 */
	public void setImageItems(NewsItem imageItem) {
		this.imageItems.add(imageItem);
	}

	public NewsMessage() {
		contenttype = News;
	}

	/**
	 * Only JSONException is caught, so a non-numeric CreateTime throws NumberFormatException out
	 * of this method. An empty Articles array gives a message with no items and a null title.
	 */
	public static NewsMessage parseJson(String jsonStr) {
		NewsMessage imageMessage = new NewsMessage();
		try {

			JSONObject json = new JSONObject(jsonStr);
			String tousername = json.getString(ToUserElement);
			String fromusername = json.getString(FromUserElement);
			String createtime = json.getString(CreateTimeElement);
			JSONArray articles = json.getJSONArray(ArticlesElement);

			for (int i = 0; i < articles.length(); i++) {
				NewsItem imageItem = imageMessage.new NewsItem();

				JSONObject article = articles.getJSONObject(i);
				// Keys are the tag names lowercased: "PicUrl" becomes "picurl" and "Url" becomes
				// "url", while "title" and "description" stay as they are. Each key must exist in
				// every article, or getString throws.
				String title = article.getString(TitleElement.toLowerCase());
				String description = article.getString(DescriptionElement
						.toLowerCase());
				String imageurl = article
						.getString(PicUrlElement.toLowerCase());
				String imagelink = article.getString(UrlElement.toLowerCase());

				imageItem.setTitle(title);
				// TextUtils.isEmpty is true for both null and "", so the first article with a
				// non-empty title sets the message title and later ones leave it alone; titles "",
				// "A", "B" give "A".
				if (TextUtils.isEmpty(imageMessage.getTitle())) {
					imageMessage.setTitle(title);
				}
				imageItem.setDescription(description);
				imageItem.setImageurl(imageurl);
				imageItem.setImagelink(imagelink);

				imageMessage.setImageItems(imageItem);
			}

			// Items are appended before the header fields are set; a JSONException partway through
			// gives null.
			imageMessage.setCreatetime(Integer.valueOf(createtime));
			imageMessage.setFromuser(fromusername);
			imageMessage.setTouser(tousername);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return imageMessage;
	}

	public static NewsMessage parse(String xml) {

		// Created at START_DOCUMENT; imageItem holds the article currently open and is replaced at
		// each item start tag.
		NewsMessage imageMessage = null;

		NewsItem imageItem = null;

		try {

			StringReader sr = new StringReader(xml);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(sr);

			int eventType = xmlPullParser.getEventType();

			while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case org.xmlpull.v1.XmlPullParser.START_DOCUMENT:
					// 开始标记文档注入
					imageMessage = new NewsMessage();
					break;
				case org.xmlpull.v1.XmlPullParser.START_TAG:
					// 开始标记注入
					String element = xmlPullParser.getName();

					if (element.equalsIgnoreCase(ToUserElement)) {
						String tousername = xmlPullParser.nextText();
						imageMessage.setTouser(tousername);
					} else if (element.equalsIgnoreCase(FromUserElement)) {
						String fromusername = xmlPullParser.nextText();
						imageMessage.setFromuser(fromusername);
					} else if (element.equalsIgnoreCase(CreateTimeElement)) {
						String createtime = xmlPullParser.nextText();
						imageMessage.setCreatetime(Integer.valueOf(createtime));
					} else if (element.equalsIgnoreCase(ItemElement)) {
						// Articles and other container tags have no branch, so they are passed
						// through and only item boundaries matter.
						imageItem = imageMessage.new NewsItem();
					} else if (element.equalsIgnoreCase(TitleElement)) {
						String title = xmlPullParser.nextText();
						imageItem.setTitle(title);

						if (TextUtils.isEmpty(imageMessage.getTitle())) {
							imageMessage.setTitle(title);
						}

					} else if (element.equalsIgnoreCase(DescriptionElement)) {
						String description = xmlPullParser.nextText();
						imageItem.setDescription(description);
					} else if (element.equalsIgnoreCase(PicUrlElement)) {
						String imageurl = xmlPullParser.nextText();
						imageItem.setImageurl(imageurl);
					} else if (element.equalsIgnoreCase(UrlElement)) {
						String imagelink = xmlPullParser.nextText();
						imageItem.setImagelink(imagelink);
					}

					break;

				case org.xmlpull.v1.XmlPullParser.END_TAG:
					// 结束标记注入
					String element1 = xmlPullParser.getName();
					// The item is added here, after all its child tags have filled it; an item
					// whose end tag is never reached is not added.
					if (element1.equalsIgnoreCase(ItemElement)) {
						imageMessage.setImageItems(imageItem);
					}
					break;

				default:
					break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return imageMessage;
	}
}
