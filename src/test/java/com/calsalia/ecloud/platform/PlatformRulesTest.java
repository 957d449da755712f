/*
 * Checks the platform and light app rules directly against parsers, DAOs and an adapter, without
 * any screen: messages parsed from JSON and XML, the account list, unread counts in the chat list,
 * the chat adapter's view types and rows, and the order and tips of saved light apps. The builders
 * text, news, accounts and app make the inputs, and text(View, int) reads a TextView inside a row.
 */
package com.calsalia.ecloud.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.ec.activity.adapter.PlatformChatAdapter;
import com.calsalia.ecloud.ec.model.NewsMessage;
import com.calsalia.ecloud.ec.model.Platform;
import com.calsalia.ecloud.ec.model.PlatformChat;
import com.calsalia.ecloud.ec.model.PlatformChatList;
import com.calsalia.ecloud.ec.model.PlatformMessage;
import com.calsalia.ecloud.ec.model.TextMessage;
import com.calsalia.ecloud.model.AppModel;
import com.calsalia.ecloud.store.LightAppDao;
import com.calsalia.ecloud.store.PlatFormDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {
	/** The DAOs' database outlives each test of this class: each test keeps to a user of its own. */
	private static final int USER = 1001, READER = 1002, APPS_USER = 1003;

	@Test
	public void platformMessagesAreReadFromJsonAndXmlByTheirType() {
		// The content holds 24 characters, and the title keeps only the first 20. JSON messages
		// read as fromOrTo 1, and CreateTime is accepted both as a number here and as a string in
		// the news below.
		TextMessage text = (TextMessage) PlatformMessage.parseJson("{\"MsgType\":\"text\",\"ToUserName\":\"E1001\","
				+ "\"FromUserName\":\"2001\",\"CreateTime\":1700000000,\"content\":\"一二三四五六七八九十一二三四五六七八九十多出的字\"}");
		assertEquals("2001", text.getFromuser());
		assertEquals(1700000000, text.getCreatetime());
		assertEquals("一二三四五六七八九十一二三四五六七八九十", text.getTitle());
		assertEquals(1, text.getFromOrTo());

		NewsMessage news = (NewsMessage) PlatformMessage.parseJson("{\"MsgType\":\"news\",\"ToUserName\":\"E1001\","
				+ "\"FromUserName\":\"2002\",\"CreateTime\":\"1700000001\",\"Articles\":["
				+ "{\"title\":\"停机通知\",\"description\":\"周六停机\",\"picurl\":\"\",\"url\":\"http://it/1\"},"
				+ "{\"title\":\"新系统\",\"description\":\"上线\",\"picurl\":\"\",\"url\":\"http://it/2\"}]}");
		assertEquals("停机通知", news.getTitle());
		assertEquals(2, news.getImageItems().size());
		assertEquals("http://it/2", news.getImageItems().get(1).getImagelink());
		assertEquals("2002", news.getFromuser());

		// A JSON message of a type other than text or news parses to null.
		assertNull(PlatformMessage.parseJson("{\"MsgType\":\"image\",\"PicUrl\":\"http://it/p.jpg\"}"));

		// CDATA keeps "<b>" and "&" as plain text, and a message parsed from XML reads as fromOrTo
		// 0.
		TextMessage xmlText = (TextMessage) PlatformMessage.parse("<xml><ToUserName>E1001</ToUserName>"
				+ "<FromUserName>2001</FromUserName><CreateTime>1700000002</CreateTime><MsgType>text</MsgType>"
				+ "<Content><![CDATA[a <b> & c]]></Content></xml>");
		assertEquals("a <b> & c", xmlText.getContent());
		assertEquals(1700000002, xmlText.getCreatetime());
		assertEquals(0, xmlText.getFromOrTo());

		NewsMessage xmlNews = (NewsMessage) PlatformMessage.parse("<xml><FromUserName>2002</FromUserName>"
				+ "<CreateTime>1700000003</CreateTime><MsgType>news</MsgType><Articles><item><Title>甲</Title>"
				+ "<Description>d1</Description><PicUrl></PicUrl><Url>http://it/a</Url></item><item><Title>乙</Title>"
				+ "<Description>d2</Description><PicUrl></PicUrl><Url>http://it/b</Url></item></Articles></xml>");
		assertEquals("甲", xmlNews.getTitle());
		assertEquals(2, xmlNews.getImageItems().size());
		assertEquals("d2", xmlNews.getImageItems().get(1).getDescription());

		ArrayList<Platform> accounts = new ArrayList<Platform>();
		// parse returns the sequence and fills the list. The second account element is never
		// closed, and the list ends up with only the first account, mapped as name to code, title
		// to title and gid to pid.
		assertEquals(77, Platform.parse("<xml><sequence>77</sequence><account><gid>2001</gid><name>hr</name>"
				+ "<title>人事服务</title><desc>问答</desc><attention>1</attention><present>0</present>"
				+ "<appstatus>1</appstatus></account><account><gid>2002</gid><name>it</name><title>IT</title>", accounts));
		// Only closed accounts are taken.
		assertEquals(1, accounts.size());
		assertEquals("hr", accounts.get(0).getCode());
		assertEquals("人事服务", accounts.get(0).getTitle());
		assertEquals(2001, accounts.get(0).getPid());
	}

	@Test
	public void theChatListShowsEachAccountsLatestMessageAndUnreadCountAndReadingOneClearsOnlyIt() {
		PlatFormDao dao = PlatFormDao.getInstance();
		dao.savePlatform(USER, accounts());
		// Four messages are saved. The one from 1387201386 has no saved account and shows up
		// neither in the list nor in the unread total of 3 (a1, a2, b1). Account 2001 is listed
		// first with its latest message a2 (time 300), ahead of 2002's b1 (time 200).
		dao.savePlatformChat(text("2001", 100, "a1"), USER);
		dao.savePlatformChat(text("2002", 200, "b1"), USER);
		dao.savePlatformChat(text("2001", 300, "a2"), USER);
		dao.savePlatformChat(text("1387201386", 400, "special"), USER);

		ArrayList<PlatformChatList> list = dao.getPlatformChatList(USER);
		assertEquals(2, list.size());
		assertEquals(2001, list.get(0).getPid());
		assertEquals("a2", list.get(0).getContent());
		assertEquals(2, list.get(0).getNewscount());
		assertEquals(2002, list.get(1).getPid());
		assertEquals(1, list.get(1).getNewscount());
		assertEquals(3, dao.getNewPlatformNews(USER));

		// Reading account 2001's chat returns its messages oldest first and marks them read, so
		// its count drops from 2 to 0 while 2002 keeps 1, and the total falls from 3 to 1.
		List<PlatformChat> chat = dao.getPlatformChat(2001, USER);
		assertEquals("a1", chat.get(0).getContent());
		assertEquals("a2", chat.get(1).getContent());
		list = dao.getPlatformChatList(USER);
		assertEquals(0, list.get(0).getNewscount());
		assertEquals(1, list.get(1).getNewscount());
		assertEquals(1, dao.getNewPlatformNews(USER));
	}

	@Test
	public void theChatAdapterShowsTextSingleAndMultiNewsEachInItsOwnRow() {
		PlatFormDao dao = PlatFormDao.getInstance();
		dao.savePlatform(READER, accounts());
		dao.savePlatformChat(text("2001", 100, "来信"), READER);
		dao.savePlatformChat(news(200, "周报"), READER);
		dao.savePlatformChat(news(300, "头条", "次条", "末条"), READER);
		TextMessage reply = text("2001", 400, "回信");
		// fromOrTo 2 marks the reply as sent by the user. The adapter gives it view type 1,
		// against 2 for a received text, 4 for a single-article news item and 5 for a
		// multi-article one.
		reply.setFromOrTo(2);
		dao.savePlatformChat(reply, READER);

		ListView listView = new ListView(RuntimeEnvironment.getApplication());
		PlatformChatAdapter adapter = new PlatformChatAdapter(RuntimeEnvironment.getApplication(),
				dao.getPlatformChat(2001, READER), listView);
		assertEquals(2, adapter.getItemViewType(0));
		assertEquals(4, adapter.getItemViewType(1));
		assertEquals(5, adapter.getItemViewType(2));
		assertEquals(1, adapter.getItemViewType(3));

		assertEquals("来信", text(adapter.getView(0, null, listView), R.id.tvChatContent));
		View single = adapter.getView(1, null, listView);
		// news() appends each article's position to its title, so "周报" becomes "周报1", with the
		// description "说明周报1".
		assertEquals("周报1", text(single, R.id.tvNewsTitle));
		assertEquals("说明周报1", text(single, R.id.tvNewsContent));
		View multi = adapter.getView(2, null, listView);
		assertEquals("头条1", text(multi, R.id.tvNewsTitleInImage));
		// With three articles, the first shows over the image, the last goes in bottomSlot, and
		// only the middle one is added to newsItemContainer.
		assertEquals("末条3", text(multi.findViewById(R.id.bottomSlot), R.id.title));
		LinearLayout middle = (LinearLayout) multi.findViewById(R.id.newsItemContainer);
		assertEquals(1, middle.getChildCount());
		assertEquals("次条2", text(middle.getChildAt(0), R.id.title));
		assertEquals("回信", text(adapter.getView(3, null, listView), R.id.tvChatContent));
	}

	@Test
	public void lightAppsAreListedInTheirOrderAndKeepTheirTipWhenTheServerListsThemAgain() {
		LightAppDao dao = LightAppDao.getInstance();
		ArrayList<AppModel> apps = new ArrayList<AppModel>();
		// Apps are listed by appOrder ascending, so 302 (order 1) comes before 301 (order 2). An
		// app's tip reads 0 until it is set.
		apps.add(app("301", 2));
		apps.add(app("302", 1));
		dao.saveLightApps(APPS_USER, apps);
		assertEquals("302", dao.getlightApps(APPS_USER).get(0).getAppid());
		assertEquals("301", dao.getlightApps(APPS_USER).get(1).getAppid());
		assertEquals(0, dao.queryLightTip("301"));
		dao.updateLightUnreadtip("301", "1");
		assertEquals(1, dao.queryLightTip("301"));

		// The second save replaces the first list, so 302 is gone. 301 keeps its tip "1" across
		// the re-save, and the new 303 starts at 0. The new orders put 301 first.
		apps.clear();
		apps.add(app("303", 2));
		apps.add(app("301", 1));
		dao.saveLightApps(APPS_USER, apps);
		ArrayList<AppModel> saved = dao.getlightApps(APPS_USER);
		assertEquals(2, saved.size());
		assertEquals("301", saved.get(0).getAppid());
		assertEquals("1", saved.get(0).getAppTip());
		assertEquals("303", saved.get(1).getAppid());
		assertEquals(0, dao.queryLightTip("303"));
		// Another user id has no saved apps.
		assertTrue(dao.getlightApps(APPS_USER + 1).isEmpty());
	}

	/**
	 * Both accounts, 2001 and 2002, have appstatus 1; parse's returned sequence is ignored here.
	 */
	private static ArrayList<Platform> accounts() {
		ArrayList<Platform> accounts = new ArrayList<Platform>();
		Platform.parse("<xml><sequence>1</sequence><account><gid>2001</gid><name>hr</name><title>人事服务</title>"
				+ "<appstatus>1</appstatus></account><account><gid>2002</gid><name>it</name><title>IT服务台</title>"
				+ "<appstatus>1</appstatus></account></xml>", accounts);
		return accounts;
	}

	/**
	 * The content is pasted into the JSON unescaped, so it must contain no quote or backslash.
	 */
	private static TextMessage text(String pid, int time, String content) {
		return (TextMessage) PlatformMessage.parseJson("{\"MsgType\":\"text\",\"ToUserName\":\"E1001\",\"FromUserName\":\""
				+ pid + "\",\"CreateTime\":" + time + ",\"content\":\"" + content + "\"}");
	}

	private static NewsMessage news(int time, String... titles) {
		StringBuilder articles = new StringBuilder();
		for (int i = 0; i < titles.length; i++) {
			String title = titles[i] + (i + 1);
			articles.append(i > 0 ? "," : "").append("{\"title\":\"").append(title).append("\",\"description\":\"说明")
					.append(title).append("\",\"picurl\":\"\",\"url\":\"http://hr/").append(i).append("\"}");
		}
		return (NewsMessage) PlatformMessage.parseJson("{\"MsgType\":\"news\",\"ToUserName\":\"E1001\","
				+ "\"FromUserName\":\"2001\",\"CreateTime\":" + time + ",\"Articles\":[" + articles + "]}");
	}

	/**
	 * Builds an app named "app" plus its id, with only the id, name, URL and order set.
	 */
	private static AppModel app(String id, int order) {
		AppModel app = new AppModel();
		app.setAppid(id);
		app.setAppName("app" + id);
		app.setAppUrl("http://apps/" + id);
		app.setAppOrder(order);
		return app;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
