/*
 * Builds server answers byte by byte with the nested B writer and lets MessageRecognizer pick a
 * decoder for each. The answers are decoded and delivered to an ECloudSession whose messenger
 * feeds a recording proxy CommunicationEvent. Each test then reads calls, where every entry is the
 * listener method name followed by its arguments. deliver clears that list after decoding and
 * before delivery, so it holds only the latest delivery's calls. Tests that decode by hand clear
 * it themselves or start from the empty list of a fresh test instance.
 */
package com.calsalia.ecloud.communication.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calsalia.ecloud.communication.event.CommunicationEvent;
import com.calsalia.ecloud.communication.impl.ECloudMessenger;
import com.calsalia.ecloud.communication.net.MessageRecognizer;
import com.calsalia.ecloud.communication.protocol.incoming.In0010;
import com.calsalia.ecloud.communication.protocol.incoming.In0088;
import com.calsalia.ecloud.communication.protocol.incoming.In0107;
import com.calsalia.ecloud.communication.protocol.outgoing.Out0087;
import com.calsalia.ecloud.model.ChatMessage;
import com.calsalia.ecloud.model.DeptInfo;
import com.calsalia.ecloud.model.Employee;
import com.calsalia.ecloud.model.LoginParam;
import com.calsalia.ecloud.model.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The InNNNN decoders on answers laid out as the server sends them, and what reaches CommunicationEvent. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {
	private final List<Object[]> calls = new ArrayList<Object[]>();
	private final ECloudSession session;

	public IncomingMessageTest() {
		ECloudMessenger messenger = new ECloudMessenger();
		messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { CommunicationEvent.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Stored as name then arguments, so index 1 is the listener's first
						// argument.
						Object[] call = new Object[args.length + 1];
						call[0] = method.getName();
						System.arraycopy(args, 0, call, 1, args.length);
						calls.add(call);
						return null;
					}
				}));
		// Every decoder under test is delivered to this one session, so all listener calls land in
		// calls.
		session = new ECloudSession(messenger);
	}

	@Test
	public void recognizerMapsEachFunctionNumberToItsDecoder() {
		List<Integer> known = new ArrayList<Integer>();
		// Tries every function number below 300. Only the listed numbers give a decoder, each
		// named In plus its four-digit number, except 107, which gives In0106a.
		for (int n = 0; n < 300; n++) {
			IncomingMessage m = MessageRecognizer.getInstance().recognize(n);
			if (m != null) {
				known.add(n);
				assertEquals(n == 107 ? "In0106a" : String.format("In%04d", n), m.getClass().getSimpleName());
			}
		}
		assertEquals("[22, 25, 28, 30, 38, 39, 42, 44, 46, 48, 49, 52, 53, 56, 58, 59, 62, 63, 66, 70, 71, 74, 75, 82, 84, "
				+ "86, 88, 90, 91, 95, 98, 99, 101, 103, 104, 107, 110, 111, 118, 120, 122, 131, 132, 135, 137, 141, 143, "
				+ "149, 160, 176, 178, 184, 185, 187, 188, 191, 192]", known.toString());
		// On a whole message the recognizer reads the function from the second short, after the
		// length: 160 finds In0160 and 21 finds nothing.
		assertEquals("In0160", MessageRecognizer.getInstance().recognize(new B().s(8).s(160).i(0).bytes())
				.getClass().getSimpleName());
		assertNull(MessageRecognizer.getInstance().recognize(new B().s(8).s(21).i(0).bytes()));
	}

	@Test
	public void versionAndLogInAnswersOnSuccessAndFailure() {
		// Each text is preceded by its byte length: 9 for the address, 12 for the link and 6 for
		// 修复 in UTF-8. The version sits in a 20-byte zero-padded field.
		byte[] packet = new B().s(10).i(0).b(0).b(0).s(30).b(9).raw("127.0.0.1".getBytes()).s(9003).b(1).s(0).b(0)
				.fix("2.1.0", 20).b(12).raw("http://up/a1".getBytes()).b(6).raw("修复".getBytes()).bytes();
		In0010 answer = new In0010();
		answer.decode(packet);
		assertEquals("0 127.0.0.1 9003 1 2.1.0 http://up/a1 修复", answer.result + " " + answer.serverIP + " "
				+ answer.serverPort + " " + answer.upgradeType + " " + answer.latestVersion + " " + answer.versionURL + " "
				+ answer.versionDesc);
		answer = new In0010();
		// A non-zero result leaves the address null. The copy pads the message to 300 bytes.
		answer.decode(Arrays.copyOf(new B().s(10).i(0).b(5).b(6).raw("停用".getBytes()).bytes(), 300));
		assertEquals("5 null", answer.result + " " + answer.serverIP);
		// A refused log-in reaches onLogin with its result and no employee or parameters.
		deliver(22, new B().b(3).b(12).raw("密码错误".getBytes()));
		assertEquals("[onLogin, 3, null, null]", Arrays.deepToString(calls.get(0)));
		// Padded to 80 bytes. From these ints the test expects only 1=200 and 9=5 in the purview
		// map.
		byte[] attrs = Arrays.copyOf(new B().i(1).i(200).i(7).i(100).i(9).i(5).bytes(), 80);
		B body = new B().b(0).b(0).b(5).raw("tok42".getBytes()).b(6).raw("李娜".getBytes()).b(4).raw("Lina".getBytes())
				.i(77).i(1).i(1002).b(2);
		// Eighteen ints from 100 to 117. The second, 101, is expected as dtimestamp, and the last,
		// 117, as the server's current time.
		for (int k = 0; k < 18; k++) {
			body.i(100 + k);
		}
		// The short 200 written here comes back as wGroupMaxMemberNum.
		body.s(5).raw(attrs).i(0).i(0).b(0).s(200).s(20480).b(20).b(60).b(60).b(60).s(10).s(100).s(60).s(60).s(500)
				.s(70).b(30).s(50).s(50).b(1).b(0);
		deliver(22, body);
		// onLogin's arguments are result, employee and parameters, at indices 1 to 3.
		Employee e = (Employee) calls.get(0)[2];
		LoginParam p = (LoginParam) calls.get(0)[3];
		assertEquals("tok42 李娜 Lina 1002 2 1", e.getToken() + " " + e.getUsername() + " " + e.getUsernameEn() + " "
				+ e.getUserid() + " " + e.getSex() + " " + e.getEnterpriseid());
		assertEquals(101, p.getDtimestamp());
		assertEquals(117, p.getServercurrenttime());
		assertEquals("{1=200, 9=5}", new TreeMap<Integer, Integer>(p.getPurviewAttr()).toString());
		assertEquals(200, p.wGroupMaxMemberNum);
	}

	@Test
	public void chatMessagesOfEachKindAndThoseDropped() {
		// A messagelen of 22 covers the 10 zero bytes plus the 12 UTF-8 bytes of the text. Sender,
		// receiver and message id come from head.
		ChatMessage text = chat(deliver(63, head(0, 0, 22).raw(new byte[10]).raw("你好吗？".getBytes())));
		assertEquals("1003 1002 你好吗？ 0 4242", text.getSenderId() + " " + text.getReceiverId() + " " + text.getMessage()
				+ " " + text.getMessageType() + " " + text.getMessageId());
		// 346 = 4-byte size + 301-byte name field + 41-byte url field.
		B image = head(1, 0, 346).i(2048).fix("a.jpg", 301).fix("f/abc", 41);
		ChatMessage file = chat(deliver(63, image));
		assertEquals("a.jpg f/abc 2048", file.getFilename() + " " + file.getUrl() + " " + file.getFilesize());
		// a voice whose url follows its name's zero byte with no padding
		ChatMessage voice = chat(deliver(63, head(2, 0, 20).i(512).raw("v.amr\0f/voice1\0".getBytes())));
		assertEquals("v.amr f/voice1", voice.getFilename() + " " + voice.getUrl());
		// 406 = 10 + 4 + 301 + 41 + 50; the last field holds the text shown with the file.
		B doc = head(7, 0, 406).raw(new byte[10]).i(99).fix("报告.doc", 301).fix("f/xyz", 41).fix("看看", 50);
		ChatMessage attachment = chat(deliver(63, doc));
		assertEquals("报告.doc f/xyz 99 看看", attachment.getFilename() + " " + attachment.getUrl() + " "
				+ attachment.getFilesize() + " " + attachment.getMessage());
		// callreply 2 turns the same text message into onBroadcastMessageReply instead of
		// onMessageReceive.
		deliver(63, head(0, 2, 12).raw(new byte[10]).raw("ok".getBytes()));
		assertEquals("onBroadcastMessageReply", calls.get(0)[0]);
		// A messagelen of 60 with only 13 bytes present drops the message, and the listener is
		// never called.
		assertEquals(0, deliver(63, head(0, 0, 60).raw(new byte[10]).raw("cut".getBytes())).size());
	}

	@Test
	public void screeningAGroupAnswersForTheGroupAsked() {
		// the answer to screening group g7 is shown for g7
		In0088 answer = new In0088();
		answer.decode(new B().s(10).s(88).i(5).s(0).bytes());
		// The answer bytes hold no group id, so g7 reaches onScreenGroup from the request attached
		// here.
		answer.setOutgoingMessage(new Out0087(1001, "g7"));
		answer.messageReceived(session);
		assertEquals("[onScreenGroup, 0, g7]", Arrays.deepToString(calls.get(0)));
	}

	@Test
	public void statusListsGiveEachUserItsOnlineAndLogInType() {
		In0107 push = new In0107();
		// Four counts of 1, then one id for each group. The groups give 0/0, 1/3, 2/3 and 1/1 in
		// that order.
		push.decode(new B().s(1).s(1).s(1).s(1).i(1001).i(1002).i(1003).i(1004).bytes());
		calls.clear();
		push.messageReceived(session);
		assertEquals("{1001=0/0, 1002=1/3, 1003=2/3, 1004=1/1}", statuses(0));
		// Count 2, then each id followed by two ASCII digits, online type then log-in type: 11
		// gives 1/1 and 20 gives 2/0.
		deliver(25, new B().s(2).raw("  12".getBytes()).i(1005).raw("11".getBytes()).i(1001).raw("20".getBytes()));
		assertEquals("{1001=2/0, 1005=1/1}", statuses(0));
		// Here each id is followed by two bytes, online type and log-in type. The call's second
		// argument is expected to be 3.
		deliver(66, new B().i(0).s(3).s(9).i(1002).b(1).b(1).i(1003).b(2).b(3));
		assertEquals("{1002=1/1, 1003=2/3}", statuses(0));
		assertEquals(3, calls.get(0)[2]);
	}

	@Test
	public void broadcastsCarryTextALinkOrAFile() {
		// The text length 12 is the UTF-8 size of 明天开会, so the trailing tail bytes are ignored.
		// The event lists 500 before the title and 88 after the text, not in wire order.
		deliver(71, broadcast(0, 0, 12).raw("明天开会".getBytes()).raw("tail".getBytes()));
		assertEquals("[1001, 1002, 500, 通知, 明天开会, 88, 0, 0, 0, 0, null, null]", args());
		// With callreply 3 the message argument is the link from the first 200-byte field, and the
		// size stays 0.
		deliver(71, broadcast(0, 3, 0).i(2).fix("http://x/y", 200).fix("标题", 200));
		assertEquals("[1001, 1002, 500, 通知, http://x/y, 88, 0, 3, 0, 0, null, null]", args());
		// 162 = 4-byte size + 101 + 7 + 50. Size, name and url fill the last three arguments.
		deliver(71, broadcast(7, 0, 162).i(4096).fix("表.xls", 101).fix("abcdef", 7).fix("请查收", 50));
		assertEquals("[1001, 1002, 500, 通知, 请查收, 88, 7, 0, 0, 4096, 表.xls, abcdef]", args());
	}

	@Test
	public void departmentPagesReadAsciiLengthsAndKeepWhatPrecedesACutRecord() {
		B depts = new B();
		dept(depts, 11, "研发部", "R&D", "010-1");
		dept(depts, 12, "市场部", "Sales", "020-22");
		// Cutting 3 bytes leaves the second record short, so only the first is expected back.
		byte[] cut = Arrays.copyOf(depts.bytes(), depts.bytes().length - 3);
		// The page length is written as four ASCII digits, ahead of the records it counts.
		deliver(38, new B().s(0).b(0).i(0).s(0).s(2).raw(String.format("%4d", cut.length).getBytes()).raw(cut));
		@SuppressWarnings("unchecked")
		List<DeptInfo> list = (List<DeptInfo>) calls.get(0)[1];
		assertEquals(1, list.size());
		DeptInfo d = list.get(0);
		assertEquals("11 研发部 R&D 1 2 5 010-1 true", d.getDeptid() + " " + d.getDeptname() + " " + d.getDeptname_en() + " "
				+ d.getParentid() + " " + d.getEdittype() + " " + d.getSequence() + " " + d.getDeptphone() + " "
				+ calls.get(0)[2]);
	}

	/**
	 * The name and English-name lengths are three ASCII digits and the phone length two. edittype
	 * is written as the character '2' and read back as 2.
	 */
	private static void dept(B b, int id, String name, String en, String tel) {
		byte[] n = name.getBytes();
		b.s(0).i(id).i(0).raw(String.format("%3d", n.length).getBytes()).raw(n)
				.raw(String.format("%3d", en.length()).getBytes()).raw(en.getBytes()).i(1).i(300).b('2').s(5)
				.raw(String.format("%2d", tel.length()).getBytes()).raw(tel.getBytes());
	}

	/**
	 * Sender 1003, receiver 1002 and message id 4242 are fixed. Type, callreply and messagelen are
	 * the parts each test varies.
	 */
	private static B head(int type, int callreply, int messagelen) {
		return new B().i(1003).i(1002).fix("", 20).l(4242).b(0).i(0).b(type).b(0).b(0).b(callreply).l(0).b(1).b(1).s(0)
				.s(0).s(messagelen).i(600).i(31);
	}

	private static B broadcast(int type, int callreply, int len) {
		return new B().i(1001).i(1002).l(88).i(500).b(type).b(callreply).l(0).fix("通知", 300).s(len);
	}

	/**
	 * Wraps the body in an 8-byte header of total length, function and a zero int, as the
	 * recognizer expects. The returned list is the shared calls list, which the next delivery
	 * replaces.
	 */
	private List<Object[]> deliver(int function, B body) {
		byte[] m = body.bytes();
		byte[] message = new B().s(8 + m.length).s(function).i(0).raw(m).bytes();
		IncomingMessage in = MessageRecognizer.getInstance().recognize(message);
		in.decode(message);
		calls.clear();
		in.messageReceived(session);
		return calls;
	}

	/**
	 * Fails unless the first call is onMessageReceive, whose only argument checked here is the
	 * ChatMessage.
	 */
	private ChatMessage chat(List<Object[]> delivered) {
		assertEquals("onMessageReceive", delivered.get(0)[0]);
		return (ChatMessage) delivered.get(0)[1];
	}

	private String args() {
		return Arrays.deepToString(Arrays.copyOfRange(calls.get(0), 1, calls.get(0).length));
	}

	private String statuses(int call) {
		@SuppressWarnings("unchecked")
		Map<Integer, UserStatus> map = (Map<Integer, UserStatus>) calls.get(call)[1];
		Map<Integer, String> shown = new TreeMap<Integer, String>();
		for (Map.Entry<Integer, UserStatus> e : map.entrySet()) {
			shown.put(e.getKey(), e.getValue().getOnLinetype() + "/" + e.getValue().getLogintype());
		}
		return shown.toString();
	}

	/** Big-endian bytes, as the server writes them. */
	static final class B {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * ByteArrayOutputStream.write keeps only the low 8 bits of v.
		 */
		B b(int v) {
			out.write(v);
			return this;
		}

		/**
		 * High byte first: 9003 = 0x232B is written as 0x23, 0x2B.
		 */
		B s(int v) {
			return b(v >> 8).b(v);
		}

		B i(int v) {
			return s(v >>> 16).s(v);
		}

		B l(long v) {
			return i((int) (v >>> 32)).i((int) v);
		}

		B raw(byte[] bytes) {
			out.write(bytes, 0, bytes.length);
			return this;
		}

		/**
		 * Truncates or zero-pads the default-charset bytes to exactly n.
		 */
		B fix(String text, int n) {
			return raw(Arrays.copyOf(text.getBytes(), n));
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
