/*
 * Parses an XML list of platform accounts into Platform objects and returns the sequence number
 * found in the same document. The caller supplies the list, and parse appends one Platform per
 * account element; the int result is the last sequence value read. Each account's fields come from
 * the child tags that follow its start tag, and the object is appended only when the account end
 * tag closes it. The class also carries id, userid and imgpath fields that parse never sets.
 */
package com.calsalia.ecloud.ec.model;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Platform {

	/**
	 * Tag names used by parse, compared without regard to case.
	 */
	private static final String accountElement = "account";

	private static final String sequenceElement = "sequence";

	private static final String gidElement = "gid";

	private static final String nameElement = "name";

	private static final String attentionElement = "attention";

	private static final String presentElement = "present";

	private static final String titleElement = "title";

	private static final String imgElement = "img";

	private static final String descElement = "desc";

	private static final String appstatusElement = "appstatus";

	private int id;

	private int appstatus;

	private int pid;

	private String code;

	private int userid;

	private int attention;

	private int present;

	private String title;

	private String imgurl;

	private String imgpath;

	private String desc;

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public int getPresent() {
		return present;
	}

	public void setPresent(int present) {
		this.present = present;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAppstatus() {
		return appstatus;
	}

	public void setAppstatus(int appstatus) {
		this.appstatus = appstatus;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Results go into the caller's list rather than a return value, and the list is not cleared
	 * first, so repeated calls accumulate. The return is 0 when no sequence tag appears or parsing
	 * fails before one is read. Any exception is printed and swallowed: accounts appended before
	 * it stay in the list, and the sequence read so far is returned.
	 */
	public static int parse(String xml, ArrayList<Platform> platforms) {

		Platform platform = null;

		int sequence = 0;

		try {

			StringReader sr = new StringReader(xml);

			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(sr);

			int eventType = xmlPullParser.getEventType();

			while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case org.xmlpull.v1.XmlPullParser.START_DOCUMENT:
					// 开始标记文档注入

					break;
				case org.xmlpull.v1.XmlPullParser.START_TAG:
					// 开始标记注入
					String element = xmlPullParser.getName();

					// A sequence tag can appear anywhere, and each one overwrites the value, so
					// "<sequence>7</sequence>" makes the method return 7 unless a later one
					// follows.
					if (element.equalsIgnoreCase(sequenceElement)) {
						String newsequence = xmlPullParser.nextText();
						sequence = Integer.valueOf(newsequence);
					} else if (element.equalsIgnoreCase(accountElement)) {
						// A new object is created at each account start tag, and the child
						// branches below write to whichever account was opened last.
						platform = new Platform();
					} else if (element.equalsIgnoreCase(gidElement)) {
						String pid = xmlPullParser.nextText();
						platform.setPid(Integer.valueOf(pid));
					} else if (element.equalsIgnoreCase(nameElement)) {
						String name = xmlPullParser.nextText();
						// The name tag's text goes into code; this class has no separate name
						// field.
						platform.setCode(name);
					} else if (element.equalsIgnoreCase(attentionElement)) {
						String attention = xmlPullParser.nextText();
						platform.setAttention(Integer.valueOf(attention));
					} else if (element.equalsIgnoreCase(presentElement)) {
						String present = xmlPullParser.nextText();
						platform.setPresent(Integer.valueOf(present));
					} else if (element.equalsIgnoreCase(titleElement)) {
						String title = xmlPullParser.nextText();
						platform.setTitle(title);
					} else if (element.equalsIgnoreCase(imgElement)) {
						String imageurl = xmlPullParser.nextText();
						platform.setImgurl(imageurl);
					} else if (element.equalsIgnoreCase(descElement)) {
						String desc = xmlPullParser.nextText();
						platform.setDesc(desc);
					} else if (element.equalsIgnoreCase(appstatusElement)) {
						String appstatus = xmlPullParser.nextText();
						platform.setAppstatus(Integer.valueOf(appstatus));
					}

					break;

				case org.xmlpull.v1.XmlPullParser.END_TAG:
					// 结束标记注入
					String element1 = xmlPullParser.getName();
					if (element1.equalsIgnoreCase(accountElement)) {
						// The object added here is not touched again, because the next account
						// start tag replaces the reference.
						platforms.add(platform);
					}
					break;

				default:
					break;
				}

				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sequence;
	}
}
