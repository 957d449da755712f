/*
 * Abstract base for platform messages: holds the sender, recipient, title, creation time and
 * content type, and picks a subclass parser by message type. parse and parseJson first read only
 * MsgType, then hand the whole input to TextMessage, MusicMessage or NewsMessage, which read it
 * again from the start.
 */
package com.calsalia.ecloud.ec.model;

import android.util.Xml;

import com.calsalia.ecloud.IMessage;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class PlatformMessage extends IMessage {
	/**
	 * Values compared against MsgType; Image has no branch in either dispatcher, so an image
	 * message yields null.
	 */
	public static final String Text = "text";

	public static final String Music = "music";

	public static final String News = "news";

	public static final String Image = "image";

	private static final String MsgType = "MsgType";

	protected String touser;

	protected String fromuser;

	protected String title;

	protected int createtime;

	protected String contenttype;

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getFromuser() {
		return fromuser;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	/**
	 * A missing MsgType or malformed JSON is printed and leaves contenttype as "", which matches
	 * no type and returns null. The comparison is case-sensitive, so "Text" also gives null.
	 */
	public static PlatformMessage parseJson(String jsonStr) {
		String contenttype = "";
		try {
			JSONObject json = new JSONObject(jsonStr);
			contenttype = json.getString(MsgType);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (contenttype.equals(Text)) {
			return TextMessage.parseJson(jsonStr);
		} else if (contenttype.equals(Music)) {
			return MusicMessage.parseJson(jsonStr);
		} else if (contenttype.equals(News)) {
			return NewsMessage.parseJson(jsonStr);
		} else {
			return null;
		}
	}

	public static PlatformMessage parse(String xml) {

		String contenttype = "";

		boolean isDone = false;

		try {
			StringReader sr = new StringReader(xml);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(sr);

			int eventType = xmlPullParser.getEventType();

			// The loop stops at the first MsgType tag, so the rest of the document is not scanned
			// here.
			while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT
					&& isDone == false) {
				switch (eventType) {
				case org.xmlpull.v1.XmlPullParser.START_DOCUMENT:
					// 开始标记文档注入
					break;
				case org.xmlpull.v1.XmlPullParser.START_TAG:
					// 开始标记注入
					String element1 = xmlPullParser.getName();
					if (element1.equalsIgnoreCase(MsgType)) {
						contenttype = xmlPullParser.nextText();
						isDone = true;
					}
					break;

				default:
					break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (Exception ex) {
			// An error raised after MsgType was read still dispatches on the value already found.
			ex.printStackTrace();
		}

		if (contenttype.equals(Text)) {
			return TextMessage.parse(xml);
		} else if (contenttype.equals(Music)) {
			return MusicMessage.parse(xml);
		} else if (contenttype.equals(News)) {
			return NewsMessage.parse(xml);
		} else {
			return null;
		}
	}

	/**
	 * Fixed at 0 for every platform message.
	 */
	@Override
	public int getMessageSource() {
		return 0;
	}
}
