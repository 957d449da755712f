/*
 * Builds a text message from either a JSON object or an XML document. It fills in the recipient,
 * sender, creation time and content, then sets the title to the content cut to at most 20
 * characters. Both parsers return null when parsing fails. parseJson also sets fromOrTo to 1,
 * while the XML parse leaves it at its default 0.
 */
package com.calsalia.ecloud.ec.model;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class TextMessage extends PlatformMessage{
	private static final String ToUserElement = "ToUserName";
	private static final String FromUserElement = "FromUserName";
	private static final String CreateTimeElement = "CreateTime";
	/**
	 * The key is lowercase "content". The JSON lookup is case-sensitive, so JSON input must use
	 * exactly this key, while the XML parser also accepts <Content>.
	 */
	private static final String ContentElement = "content";
	
	public TextMessage(){
		super();
		this.contenttype = "text";
	}
	private String content;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Only parseJson sets this, to 1; an instance built by parse keeps the int default 0, so the
	 * value shows which parser built it.
	 */
	private int fromOrTo;
	public int getFromOrTo() {
		return fromOrTo;
	}
	public void setFromOrTo(int fromOrTo) {
		this.fromOrTo = fromOrTo;
	}

	/**
	 * All four keys are required: a JSONException gives null. A non-numeric CreateTime throws
	 * NumberFormatException, which this catch does not handle, so it reaches the caller.
	 */
	public static TextMessage parseJson(String jsonStr) {
		TextMessage textMessage = new TextMessage();
		try {
			JSONObject json = new JSONObject(jsonStr);
			String tousername = json.getString(ToUserElement);
			String fromusername = json.getString(FromUserElement);
			String createtime = json.getString(CreateTimeElement);
			String content = json.getString(ContentElement);
			textMessage.setTouser(tousername);
			textMessage.setFromuser(fromusername);
			textMessage.setCreatetime(Integer.valueOf(createtime));
			textMessage.setContent(content);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// The title is the content, cut to at most 20 characters
		if(!TextUtils.isEmpty(textMessage.getContent()) && textMessage.getContent().length() > 20){
			textMessage.setTitle(textMessage.getContent().substring(0,20));
		}
		else{
			textMessage.setTitle(textMessage.getContent());
		}
		textMessage.setFromOrTo(1);
		return textMessage;
	}
	/**
	 * Tag names are matched ignoring case. Any exception gives null.
	 */
	public static TextMessage parse(String xml) {
		TextMessage textMessage = null;
		try {
			StringReader sr = new StringReader(xml);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(sr);

			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the parser's first event, so the message exists before any
					// START_TAG branch calls its setters.
					textMessage = new TextMessage();
					break;
				case XmlPullParser.START_TAG:
					String element = xmlPullParser.getName();
					if (element.equalsIgnoreCase(ToUserElement)) {
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, so the next() at the end of the loop moves past the element.
						// Tags with other names are ignored.
						String tousername = xmlPullParser.nextText();
						textMessage.setTouser(tousername);
					} 
					else if (element.equalsIgnoreCase(FromUserElement)) {
						String fromusername = xmlPullParser.nextText();
						textMessage.setFromuser(fromusername);
					}
					else if (element.equalsIgnoreCase(CreateTimeElement)) {
						String createtime = xmlPullParser.nextText();
						// A non-numeric CreateTime throws here. Unlike in parseJson, the catch-all
						// below turns it into a null result.
						textMessage.setCreatetime(Integer.valueOf(createtime));
					}
					else if (element.equalsIgnoreCase(ContentElement)) {
						String content = xmlPullParser.nextText();
						textMessage.setContent(content);
					}
					
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Same title rule as parseJson: 25 characters of content give the first 20, while 5
		// characters, an empty string or null are used unchanged.
		if(!TextUtils.isEmpty(textMessage.getContent()) && textMessage.getContent().length() > 20){
			textMessage.setTitle(textMessage.getContent().substring(0,20));
		}
		else{
			textMessage.setTitle(textMessage.getContent());
		}
		return textMessage;
	}
}
