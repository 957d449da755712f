/*
 * Builds a music-type PlatformMessage from either a JSON object or an XML document carrying the
 * sender, recipient, creation time, title, description and two music URLs. The constructor fixes
 * contenttype to Music, and both static parsers fill the inherited header fields and this class's
 * own fields through the setters. parseJson reads by exact key, while parse walks pull-parser
 * events and matches tag names without regard to case. PlatformMessage.parse and parseJson call
 * these once they have read the message type.
 */
package com.calsalia.ecloud.ec.model;

import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MusicMessage extends PlatformMessage {

	/**
	 * These names serve as both the JSON keys and the XML tags; JSON lookup is case-sensitive, XML
	 * matching is not.
	 */
	private static final String ToUserElement = "ToUserName";

	private static final String FromUserElement = "FromUserName";

	private static final String CreateTimeElement = "CreateTime";

	private static final String TitleElement = "Title";

	private static final String DescriptionElement = "Description";

	private static final String MusicUrl = "MusicUrl";

	private static final String HQMusicUrl = "HQMusicUrl";

	private String title;

	private String description;

	private String musicurl;

	private String hqmusicurl;

	public MusicMessage() {
		contenttype = Music;
	}

	/**
	 * Reads and writes a private field of the same name, which hides the protected title in
	 * PlatformMessage, so that inherited field stays unset for music messages.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMusicurl() {
		return musicurl;
	}

	public void setMusicurl(String musicurl) {
		this.musicurl = musicurl;
	}

	public String getHqmusicurl() {
		return hqmusicurl;
	}

	public void setHqmusicurl(String hqmusicurl) {
		this.hqmusicurl = hqmusicurl;
	}

	/**
	 * All seven keys are read before any setter runs, so one missing key leaves every field unset
	 * and null is returned. A non-numeric CreateTime throws NumberFormatException,
	 * which is not caught here.
	 */
	public static MusicMessage parseJson(String jsonStr) {
		MusicMessage musicMessage = new MusicMessage();
		try {

			JSONObject json = new JSONObject(jsonStr);
			String tousername = json.getString(ToUserElement);
			String fromusername = json.getString(FromUserElement);
			String createtime = json.getString(CreateTimeElement);
			String title = json.getString(TitleElement);
			String description = json.getString(DescriptionElement);

			String musicurl = json.getString(MusicUrl);
			String hqmusicurl = json.getString(HQMusicUrl);

			musicMessage.setTouser(tousername);
			musicMessage.setFromuser(fromusername);
			// "12345" becomes the int 12345; a value past Integer.MAX_VALUE, such as "3000000000",
			// also throws NumberFormatException.
			musicMessage.setCreatetime(Integer.valueOf(createtime));
			musicMessage.setTitle(title);
			musicMessage.setDescription(description);

			musicMessage.setMusicurl(musicurl);
			musicMessage.setHqmusicurl(hqmusicurl);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return musicMessage;
	}

	/**
	 * Any error, including a non-numeric CreateTime, is printed and gives null.
	 */
	public static MusicMessage parse(String xml) {
		// Stays null until the START_DOCUMENT event creates the message; that is the parser's
		// first event, before any tag is read.
		MusicMessage musicMessage = null;

		try {
			StringReader sr = new StringReader(xml);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(sr);

			int eventType = xmlPullParser.getEventType();

			while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case org.xmlpull.v1.XmlPullParser.START_DOCUMENT:
					// 开始标记文档注入
					musicMessage = new MusicMessage();
					break;
				case org.xmlpull.v1.XmlPullParser.START_TAG:
					// 开始标记注入
					String element = xmlPullParser.getName();

					// nextText returns the element's text and leaves the parser on its end tag, so
					// the following next() call moves past that element. Tags with other names are
					// skipped, but their children are still visited.
					if (element.equalsIgnoreCase(ToUserElement)) {
						String tousername = xmlPullParser.nextText();
						musicMessage.setTouser(tousername);
					} else if (element.equalsIgnoreCase(FromUserElement)) {
						String fromusername = xmlPullParser.nextText();
						musicMessage.setFromuser(fromusername);
					} else if (element.equalsIgnoreCase(CreateTimeElement)) {
						String createtime = xmlPullParser.nextText();
						musicMessage.setCreatetime(Integer.valueOf(createtime));
					} else if (element.equalsIgnoreCase(TitleElement)) {
						String title = xmlPullParser.nextText();
						musicMessage.setTitle(title);
					} else if (element.equalsIgnoreCase(DescriptionElement)) {
						String description = xmlPullParser.nextText();
						musicMessage.setDescription(description);
					} else if (element.equalsIgnoreCase(MusicUrl)) {
						String musicurl = xmlPullParser.nextText();
						musicMessage.setMusicurl(musicurl);
					} else if (element.equalsIgnoreCase(HQMusicUrl)) {
						String hqmusicurl = xmlPullParser.nextText();
						musicMessage.setHqmusicurl(hqmusicurl);
					}

					break;

				case org.xmlpull.v1.XmlPullParser.END_TAG:
					// 结束标记注入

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
		// A document with none of the known tags still returns a message holding only its
		// contenttype.
		return musicMessage;
	}
}
