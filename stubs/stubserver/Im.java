package stubserver;

import com.sxit.lib.DataProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in server: the app's IM servers. The master server answers the version request (Out0009)
 * with In0010, which names the IM server and the data's newest version and its package. The IM
 * server speaks frames [type][4-byte length][body]:
 * 99 the two login-cipher numbers, 101/102 log-in, 103 the other requests and answers (cipher
 * com.sxit.lib.DataProvider), 105/107 the plain status pull. It holds groups, schedules, roaming
 * lists and the messages of users who are not connected, and forwards to those who are; it also
 * carries the platform accounts' list and messages to the users and keeps the users' replies.
 */
final class Im {

	private static final int PAGE = 1800;

	static final class Group {
		String id, name, notice = "";
		int creator, time;
		boolean fixed;
		final Set<Integer> members = new LinkedHashSet<Integer>();
	}

	/** A message waiting for a user: an answer body, or a chat message (Out0061) to deliver. */
	static final class Pending {
		int function, groupTime, netId;
		byte[] body;
	}

	private final Org org;
	private final int imPort;
	private final Map<Integer, Conn> online = new HashMap<Integer, Conn>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<Integer, List<Pending>> waiting = new HashMap<Integer, List<Pending>>();
	private final Map<Integer, Object[]> unacked = new HashMap<Integer, Object[]>();
	private final Map<String, int[]> schedules = new HashMap<String, int[]>();
	/** userid -> roaming list type -> ids; roamTime: "userid:type" -> last change. */
	private final Map<Integer, Map<Integer, Set<Integer>>> roam = new HashMap<Integer, Map<Integer, Set<Integer>>>();
	private final Map<String, Integer> roamTime = new HashMap<String, Integer>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** What users sent to platform accounts (Out0097: JSON with toUser, fromUser, msgType, content). */
	private final List<String> platformMessages = new ArrayList<String>();
	private int nextNetId = 1, nextSession = 1, nextSchedule = 1;
	/** The HTTP port that serves the upgrade package. */
	int packagePort;

	/** The userid of a log-in token that this server gave, or null. */
	synchronized Integer user(String token) {
		return tokens.get(token);
	}

	Im(Org org, int imPort) {
		this.org = org;
		this.imPort = imPort;
		for (Org.FixedGroup f : org.fixedGroups) {
			Group g = new Group();
			g.id = f.id;
			g.name = f.name;
			g.notice = f.notice;
			g.creator = f.creator;
			g.time = org.orgTime;
			g.fixed = true;
			for (int m : f.members) {
				g.members.add(m);
			}
			groups.put(g.id, g);
		}
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static void accept(final ServerSocket server, final boolean master, final Im im) {
		Thread t = new Thread("stub-" + (master ? "master" : "im")) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						if (master) {
							new Thread("stub-master-conn") {
								public void run() {
									im.version(s);
								}
							}.start();
						} else {
							im.new Conn(s).start();
						}
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Master server: Out0009 (63 bytes) in, In0010 out, with the address of the IM server and the
	 * data's newest version, its package's address and description; its upgrade type when the
	 * app's version is older.
	 */
	void version(Socket s) {
		try {
			s.setSoTimeout(15000);
			byte[] req = new byte[63];
			new DataInputStream(s.getInputStream()).readFully(req);
			String version = Wire.str(req, 12, 20);
			String ip = s.getLocalAddress().getHostAddress();
			byte[] ipBytes = ip.getBytes(StandardCharsets.US_ASCII);
			byte[] url = Wire.utf8("http://" + ip + ":" + packagePort + "/download/" + org.versionPackage);
			byte[] desc = Wire.utf8(org.versionDesc);
			byte[] packet = new Wire().s(10).i(Wire.i32(req, 7)).b(0).b(0).s(30).b(ipBytes.length)
					.raw(ipBytes, 0, ipBytes.length).s(imPort).b(below(version, org.version) ? org.upgradeType : 0).s(0).b(0)
					.fix(org.version, 20).b(url.length).raw(url, 0, url.length).b(desc.length).raw(desc, 0, desc.length).bytes();
			OutputStream out = s.getOutputStream();
			out.write(new Wire().s(packet.length + 2).raw(packet, 0, packet.length).bytes());
			out.flush();
		} catch (IOException e) {
			System.err.println("stub master: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Whether version a is below b, compared part by part as numbers (1.0 < 1.0.1 < 1.1.0). */
	static boolean below(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = k < x.length ? Integer.parseInt(x[k]) : 0, q = k < y.length ? Integer.parseInt(y[k]) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	/** One connection of the app to the IM server. */
	final class Conn extends Thread {
		private final Socket socket;
		private final DataProvider cipher = new DataProvider();
		/** The server's login-cipher key, the same on every connection: the app ships it (assets/rsa_public.key) and may log in with it before frame 99 reaches it. */
		private final long r1 = 123456789L, r2 = 987654321L;
		private OutputStream out;
		Org.User user;

		Conn(Socket socket) {
			super("stub-im-conn");
			this.socket = socket;
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				frame(99, String.format("%-10d%-10d", r1, r2).getBytes(StandardCharsets.US_ASCII));
				while (true) {
					int type = in.readUnsignedByte();
					int len = in.readInt() - 5;
					if (len < 0 || len > 65536) {
						break;
					}
					byte[] body = new byte[len];
					in.readFully(body);
					byte[] plain = new byte[len + 16];
					int[] plainLen = new int[1];
					if (type == 101) {
						if (len < 16 || ByteBuffer.wrap(body).getLong(0) != r1 || ByteBuffer.wrap(body).getLong(8) != r2) {
							break;
						}
						cipher.DecryptLoginData(body, len, plain, plainLen);
						login(slice(plain, plainLen[0]));
					} else if (type == 105 && user != null) {
						status(body);
					} else if (type == 103 && user != null) {
						cipher.AesDecrypt(body, len, plain, plainLen);
						if (plainLen[0] >= 8) {
							request(this, slice(plain, plainLen[0]));
						}
					}
				}
			} catch (IOException e) {
				// the app closed the connection
			} finally {
				close();
			}
		}

		synchronized void frame(int type, byte[] payload) throws IOException {
			out.write(new Wire().b(type).i(payload.length + 5).raw(payload, 0, payload.length).bytes());
			out.flush();
		}

		void send(byte[] msg) {
			try {
				byte[] enc = new byte[msg.length + 48];
				int[] encLen = new int[1];
				synchronized (this) {
					cipher.AesEncrypt(msg, msg.length, enc, encLen);
					frame(103, slice(enc, encLen[0]));
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (Im.this) {
				if (user == null || online.get(user.id) != this) {
					return;
				}
				online.remove(user.id);
				for (Iterator<Map.Entry<Integer, Object[]>> it = unacked.entrySet().iterator(); it.hasNext();) {
					Object[] u = it.next().getValue();
					if (((Integer) u[0]).intValue() == user.id) {
						waitFor(user.id, (Pending) u[1]);
						it.remove();
					}
				}
			}
			notifyStatus(user.id, 0);
		}

		/**
		 * Out0021 in, In0022 out (frame 102), granting the data's purviews: id n is bit n - 1, and
		 * its attribute goes in entry n - 1 of the ten, which In0022 takes when that bit is set.
		 */
		private void login(byte[] req) throws IOException {
			int purviews = 0;
			byte[] attrs = new byte[80];
			for (Map.Entry<Integer, Integer> p : org.purviews.entrySet()) {
				purviews |= 1 << (p.getKey() - 1);
				System.arraycopy(new Wire().i(p.getKey()).i(p.getValue()).bytes(), 0, attrs, 8 * (p.getKey() - 1), 8);
			}
			int emailLen = Wire.u8(req, 28);
			String login = Wire.str(req, 29, emailLen);
			String password = Wire.str(req, 30 + emailLen, 16);
			Org.User u = org.byLogin(login);
			Wire w = new Wire();
			if (u == null || !password.equals(truncate(u.password))) {
				byte[] desc = Wire.utf8(u == null ? "无效用户" : "密码错误");
				w.b(u == null ? 4 : 3).b(desc.length).raw(desc, 0, desc.length);
			} else {
				Conn old;
				int session;
				String token = UUID.randomUUID().toString().replace("-", "");
				synchronized (Im.this) {
					old = online.put(u.id, this);
					user = u;
					session = nextSession++;
					tokens.put(token, u.id);
				}
				if (old != null) {
					old.send(new Wire().i(u.id).b(1).msg(184, 0));
					old.close();
				}
				byte[] t = Wire.utf8(token);
				byte[] name = Wire.utf8(u.name);
				byte[] nameEn = Wire.utf8(u.nameEn);
				w.b(0).b(0).b(t.length).raw(t, 0, t.length).b(name.length).raw(name, 0, name.length)
						.b(nameEn.length).raw(nameEn, 0, nameEn.length).i(session).i(org.companyId).i(u.id).b(u.sex)
						.i(org.orgTime).i(org.orgTime).i(org.userTime()).i(org.orgTime).i(u.updateTime)
						.i(roamTime(u.id, 1)).i(roamTime(u.id, 2)).i(roamTime(u.id, 3)).i(roamTime(u.id, 6))
						.i(org.albumTime()).i(u.albumTime).i(org.fixedGroups.isEmpty() ? 0 : org.orgTime)
						.i(org.orgTime).i(org.orgTime).i(org.orgTime).i(0).i(0).i(now()).s(purviews).raw(attrs, 0, 80).i(0).i(0).b(0)
						.s(200).s(20480).b(20).b(60).b(60).b(60).s(10).s(100).s(60).s(60).s(500).s(70).b(30)
						.s(50).s(50).b(1).b(0);
			}
			byte[] msg = w.msg(22, Wire.i32(req, 4));
			byte[] enc = new byte[msg.length + 64];
			int[] encLen = new int[1];
			synchronized (this) {
				cipher.EncryptLoginData(msg, msg.length, enc, encLen, r1, r2);
				frame(102, slice(enc, encLen[0]));
			}
			if (user != null) {
				deliverNotices(this);
			}
		}

		/** Out0182 (frame 105) in, In0107 (frame 107) out: online states of users or of departments. */
		private void status(byte[] req) throws IOException {
			int type = Wire.u8(req, 17);
			List<Integer> ids = new ArrayList<Integer>();
			for (int k = 0, n = Wire.u16(req, 18); k < n; k++) {
				int id = Wire.i32(req, 20 + 4 * k);
				if (type == 2) {
					ids.addAll(org.deptUsers(id));
				} else {
					ids.add(id);
				}
			}
			List<Integer> on = new ArrayList<Integer>();
			List<Integer> off = new ArrayList<Integer>();
			synchronized (Im.this) {
				for (Integer id : new LinkedHashSet<Integer>(ids)) {
					(online.containsKey(id) ? on : off).add(id);
				}
			}
			Wire w = new Wire().s(off.size()).s(0).s(0).s(on.size());
			for (Integer id : off) {
				w.i(id);
			}
			for (Integer id : on) {
				w.i(id);
			}
			frame(107, w.bytes());
		}
	}

	static byte[] slice(byte[] b, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, 0, r, 0, len);
		return r;
	}

	private static String truncate(String password) {
		byte[] b = Wire.utf8(password);
		return b.length <= 16 ? password : new String(b, 0, 16, StandardCharsets.UTF_8);
	}

	private synchronized int roamTime(int userid, int type) {
		Integer t = roamTime.get(userid + ":" + type);
		return t == null ? 0 : t;
	}

	private void waitFor(int userid, Pending p) {
		List<Pending> list = waiting.get(userid);
		if (list == null) {
			list = new ArrayList<Pending>();
			waiting.put(userid, list);
		}
		list.add(p);
	}

	/** Sends an answer or notice to a user now, or keeps it until the user logs in. */
	private void deliver(int userid, byte[] msg) {
		Conn c;
		synchronized (this) {
			c = online.get(userid);
			if (c == null) {
				Pending p = new Pending();
				p.body = msg;
				waitFor(userid, p);
				return;
			}
		}
		c.send(msg);
	}

	private void deliverNotices(Conn c) {
		List<Pending> notices = new ArrayList<Pending>();
		synchronized (this) {
			List<Pending> list = waiting.get(c.user.id);
			if (list != null) {
				for (Iterator<Pending> it = list.iterator(); it.hasNext();) {
					Pending p = it.next();
					if (p.function == 0) {
						notices.add(p);
						it.remove();
					}
				}
			}
		}
		for (Pending p : notices) {
			c.send(p.body);
		}
	}

	/**
	 * In0098, the platform accounts of the data: an XML list whose sequence is the data's time. Sent
	 * with the answer to Out0085, once the app has its databases in place.
	 */
	private byte[] platformSync() {
		StringBuilder x = new StringBuilder("<xml><sequence>").append(org.orgTime).append("</sequence>");
		for (Org.Account a : org.accounts.values()) {
			x.append("<account><gid>").append(a.pid).append("</gid><name>").append(esc(a.code)).append("</name><title>")
					.append(esc(a.title)).append("</title><desc>").append(esc(a.desc))
					.append("</desc><img></img><attention>1</attention><present>0</present><appstatus>").append(a.status)
					.append("</appstatus></account>");
		}
		byte[] b = Wire.utf8(x.append("</xml>").toString());
		return new Wire().raw(b, 0, b.length).msg(98, 0);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A platform account's message (In0101, its JSON) to a user, now or when the user logs in. */
	void platformMessage(int userid, String json) {
		byte[] b = Wire.utf8(json);
		deliver(userid, new Wire().raw(b, 0, b.length).msg(101, 0));
	}

	synchronized List<String> platformMessages() {
		return new ArrayList<String>(platformMessages);
	}

	/**
	 * A text from a user to a chat (chatType 0: to the user chatId; else to the group chatId, the
	 * message's group flag), as the user's Out0061 would carry it, and to the user's connection as
	 * from another device; false when there is no such chat of the user.
	 */
	boolean text(int from, String chatId, int chatType, String text) {
		byte[] t = Wire.utf8(text);
		List<Integer> receivers = new ArrayList<Integer>();
		int[] groupTime = new int[1];
		int to;
		long msgId;
		try {
			to = chatType == 0 ? Integer.parseInt(chatId) : 0;
		} catch (NumberFormatException e) {
			return false;
		}
		synchronized (this) {
			if (receivers(from, to, chatType == 0 ? "" : chatId, receivers, groupTime) != 0) {
				return false;
			}
			msgId = ((long) from << 32) | (nextNetId++ & 0x7fffffff);
		}
		byte[] m = new Wire().s(74 + t.length).s(61).i(0).i(from).i(to)
				.fix(chatType == 0 ? "" : chatId, 20).l(msgId).b(chatType).b(0).b(0).b(0).l(0).i(now()).s(0)
				.s(10 + t.length).fix("", 10).raw(t, 0, t.length).bytes();
		for (int u : receivers) {
			deliverChat(u, m, groupTime[0]);
		}
		Conn own;
		synchronized (this) {
			own = online.get(from);
		}
		if (own != null) {
			// the sender's own copy, as from another device of the sender
			own.send(chat(m, chatType == 0 ? to : from, groupTime[0], 0, 0, 0, 0));
		}
		return true;
	}

	/** In0025 to the other connected users: state 1 online (mobile), 0 offline. */
	private void notifyStatus(int userid, int state) {
		byte[] pkg = new Wire().i(userid).b('0' + state).b('0' + state).bytes();
		byte[] msg = new Wire().s(1).digits(pkg.length, 4).raw(pkg, 0, pkg.length).msg(25, 0);
		List<Conn> conns;
		synchronized (this) {
			conns = new ArrayList<Conn>(online.values());
		}
		for (Conn c : conns) {
			if (c.user != null && c.user.id != userid) {
				c.send(msg);
			}
		}
	}

	/** In0063 for one receiver of a chat message (Out0061 as the app sent it). */
	private static byte[] chat(byte[] m, int receiver, int groupTime, int offline, int total, int seq, int netId) {
		Wire w = new Wire().i(Wire.i32(m, 8)).i(receiver).raw(m, 16, 20).raw(m, 36, 8).b(m[44]).i(groupTime)
				.b(m[45]).b(offline).b(m[46]).b(m[47]).raw(m, 48, 8).b(0).b(0).s(total).s(seq).s(Wire.u16(m, 62))
				.i(Wire.i32(m, 56)).i(netId);
		return w.raw(m, 64, m.length - 64).msg(63, 0);
	}

	private void deliverChat(int receiver, byte[] m, int groupTime) {
		Pending p = new Pending();
		p.function = 63;
		p.body = m;
		p.groupTime = groupTime;
		Conn c;
		synchronized (this) {
			p.netId = nextNetId++;
			c = online.get(receiver);
			if (c == null) {
				waitFor(receiver, p);
				return;
			}
			unacked.put(p.netId, new Object[] {receiver, p});
		}
		c.send(chat(m, receiver, groupTime, 0, 0, 0, p.netId));
	}

	private static List<List<byte[]>> pages(List<byte[]> entries) {
		List<List<byte[]>> pages = new ArrayList<List<byte[]>>();
		List<byte[]> page = new ArrayList<byte[]>();
		int size = 0;
		for (byte[] e : entries) {
			if (size + e.length > PAGE && !page.isEmpty()) {
				pages.add(page);
				page = new ArrayList<byte[]>();
				size = 0;
			}
			page.add(e);
			size += e.length;
		}
		pages.add(page);
		return pages;
	}

	/** Pages of an organisation list, numbered down so that the last one is page 0. */
	private void sendPages(Conn c, List<byte[]> entries, int function, int trans) {
		List<List<byte[]>> pages = pages(entries);
		for (int p = 0; p < pages.size(); p++) {
			Wire list = new Wire();
			for (byte[] e : pages.get(p)) {
				list.raw(e, 0, e.length);
			}
			byte[] l = list.bytes();
			Wire w = new Wire().s(0);
			if (function == 160) {
				w.i(0).s(pages.size() - 1 - p).s(pages.get(p).size()).i(l.length);
			} else if (function == 118 || function == 120 || function == 122) {
				w.i(0).s(pages.size() - 1 - p).s(pages.get(p).size()).digits(l.length, 4);
			} else {
				w.b(0).i(0).s(pages.size() - 1 - p).s(pages.get(p).size()).digits(l.length, 4);
			}
			c.send(w.raw(l, 0, l.length).msg(function, trans));
		}
	}

	/**
	 * The data's ranks (Out0117), work types (Out0119) or regions (Out0121), when it changed after the
	 * time asked, in pages of In0118, In0120 or In0122.
	 */
	private void items(Conn c, int fn, int since, int trans) {
		List<byte[]> entries = new ArrayList<byte[]>();
		if (since < org.orgTime) {
			for (Org.Item i : fn == 117 ? org.ranks : fn == 119 ? org.works : org.regions) {
				byte[] e = fn == 121 ? new Wire().s(i.id).text(i.name, 2).s(i.parent).b('1').bytes()
						: new Wire().b('0' + i.id).text(i.name, 2).b('1').bytes();
				entries.add(new Wire().s(e.length + 2).raw(e, 0, e.length).bytes());
			}
		}
		sendPages(c, entries, fn + 1, trans);
	}

	/**
	 * The result of a chat message from me to the user to (id empty) or to the group id; when 0, its
	 * receivers are added to the list and the group's time goes into groupTime[0].
	 */
	private synchronized int receivers(int me, int to, String id, List<Integer> receivers, int[] groupTime) {
		if (id.isEmpty()) {
			if (!org.users.containsKey(to)) {
				return Result.INVALID_USER;
			}
			receivers.add(to);
		} else if (!groups.containsKey(id)) {
			return Result.NO_VGROUP;
		} else if (member(id, me) == null) {
			return Result.NO_GROUP;
		} else {
			receivers.addAll(groups.get(id).members);
			receivers.remove(Integer.valueOf(me));
			groupTime[0] = groups.get(id).time;
		}
		return 0;
	}

	private Group member(String id, int userid) {
		Group g = groups.get(id);
		return g != null && g.members.contains(userid) ? g : null;
	}

	private static Wire users(Wire w, int[] ids) {
		w.s(ids.length);
		for (int id : ids) {
			w.i(id);
		}
		return w;
	}

	private static int[] ints(byte[] b, int countOff, int off) {
		int[] r = new int[Wire.u16(b, countOff)];
		for (int k = 0; k < r.length; k++) {
			r[k] = Wire.i32(b, off + 4 * k);
		}
		return r;
	}

	private static int[] toArray(Set<Integer> set) {
		int[] r = new int[set.size()];
		int k = 0;
		for (Integer i : set) {
			r[k++] = i;
		}
		return r;
	}

	/** Every request the app sends in frames 103 (function numbers as in its OutNNNN classes). */
	void request(Conn c, byte[] m) {
		int fn = Wire.u16(m, 2);
		int trans = Wire.i32(m, 4);
		int me = c.user.id;
		switch (fn) {
		case 27:
			c.send(new Wire().i(0).msg(28, trans));
			break;
		case 29: {
			String value = Wire.str(m, 14, Wire.u8(m, 13));
			int result = 0;
			try {
				org.edit(c.user, Wire.u8(m, 12), value, now());
			} catch (NumberFormatException e) {
				result = Result.INVALID_REQUEST;
			}
			c.send(new Wire().i(result).msg(30, trans));
			break;
		}
		case 37: {
			List<byte[]> entries = new ArrayList<byte[]>();
			if (Wire.i32(m, 17) < org.orgTime) {
				synchronized (org) {
					for (Org.Dept d : org.depts.values()) {
						entries.add(new Wire().s(0).i(d.id).i(org.orgTime).text(d.name, 3).text(d.nameEn, 3).i(d.parent)
								.i(org.orgTime).b('1').s(d.sort).text(d.tel, 2).bytes());
					}
				}
			}
			sendPages(c, entries, 38, trans);
			break;
		}
		case 41: {
			Set<Integer> changed = new LinkedHashSet<Integer>();
			synchronized (org) {
				for (int[] ch : org.changes) {
					if (ch[1] > Wire.i32(m, 17)) {
						changed.add(ch[0]);
					}
				}
			}
			List<byte[]> entries = new ArrayList<byte[]>();
			for (Integer id : changed) {
				entries.add(new Wire().i(id).b('2').bytes());
			}
			sendPages(c, entries, 42, trans);
			break;
		}
		case 43: {
			List<byte[]> entries = new ArrayList<byte[]>();
			if (Wire.i32(m, 17) < org.orgTime) {
				synchronized (org) {
					for (Org.User u : org.users.values()) {
						byte[] e = new Wire().i(u.dept).i(u.id).text(u.usercode, 2).text(u.name, 3).text(u.nameEn, 3)
								.fix(u.albumTime > 0 ? "1" : "0", 7).b('0' + u.sex).s(u.rank).b('0').b('0' + u.work).s(u.region)
								.i(org.orgTime).b('1').bytes();
						entries.add(new Wire().s(e.length + 2).raw(e, 0, e.length).bytes());
					}
				}
			}
			sendPages(c, entries, 44, trans);
			break;
		}
		case 45: {
			Org.User u = org.users.get(Wire.i32(m, 8));
			if (u == null) {
				c.send(new Wire().i(Result.INVALID_USER).msg(46, trans));
				break;
			}
			int bits = (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4) | (1 << 6) | (1 << 7) | (1 << 8) | (1 << 9)
					| (1 << 12) | (1 << 17) | (1 << 18) | (1 << 19) | (1 << 20) | (1 << 21) | (1 << 28) | (1 << 29);
			boolean on;
			synchronized (this) {
				on = online.containsKey(u.id);
			}
			byte[] answer;
			synchronized (org) {
				answer = new Wire().i(0).i(org.companyId).i(u.id).s(0).i(bits).text(u.name, 3).text(u.nameEn, 3)
						.text(u.usercode, 2).b('0' + u.sex).text(u.position, 3).text(u.tel, 2).text(u.phone, 2)
						.text(u.email, 2).i(u.updateTime).fix(u.albumTime > 0 ? "1" : "0", 7).i(u.albumTime)
						.text(u.sign, 2).text(u.hometel, 2).text(u.emergencytel, 2).b(on ? 1 : 0).b(on ? 1 : 0)
						.msg(46, trans);
			}
			c.send(answer);
			break;
		}
		case 47: {
			String id = Wire.str(m, 12, 20);
			String name = Wire.str(m, 32, 51);
			int time = Wire.i32(m, 83);
			Group g;
			boolean exists;
			synchronized (this) {
				g = groups.get(id);
				exists = g != null;
				if (!exists) {
					g = new Group();
					g.id = id;
					g.name = name;
					g.creator = me;
					g.time = time;
					g.members.add(me);
					for (int u : ints(m, 87, 89)) {
						g.members.add(u);
					}
					groups.put(id, g);
				}
			}
			int[] members = toArray(g.members);
			c.send(users(new Wire().i(exists ? Result.GROUP_EXISTS : 0).fix(id, 20).fix(g.name, 51).i(g.time), members)
					.msg(48, trans));
			if (!exists) {
				byte[] notice = users(new Wire().i(me).fix(id, 20).fix(name, 51).i(time), members).msg(49, 0);
				for (int u : members) {
					if (u != me) {
						deliver(u, notice);
					}
				}
			}
			break;
		}
		case 51: {
			String id = Wire.str(m, 12, 20);
			String name = Wire.str(m, 33, 51);
			int time = Wire.i32(m, 84);
			int[] members;
			synchronized (this) {
				Group g = member(id, me);
				if (g == null) {
					members = null;
				} else {
					g.name = name;
					g.time = time;
					members = toArray(g.members);
				}
			}
			if (members == null) {
				c.send(new Wire().i(Result.NO_GROUP).fix(id, 20).msg(52, trans));
				break;
			}
			c.send(new Wire().i(0).fix(id, 20).b(0).fix(name, 51).i(time).msg(52, trans));
			byte[] notice = new Wire().fix(id, 20).b(0).fix(name, 51).i(me).i(time).msg(53, 0);
			for (int u : members) {
				if (u != me) {
					deliver(u, notice);
				}
			}
			break;
		}
		case 55: {
			String id = Wire.str(m, 12, 20);
			byte[] answer;
			synchronized (this) {
				Group g = member(id, me);
				answer = g == null ? new Wire().i(Result.NO_VGROUP).msg(56, trans)
						: users(new Wire().i(0).i(g.creator).fix(id, 20).fix(g.name, 51).fix(g.notice, 51).i(g.time),
								toArray(g.members)).msg(56, trans);
			}
			c.send(answer);
			break;
		}
		case 57: {
			String id = Wire.str(m, 12, 20);
			int type = Wire.u8(m, 32);
			int time = Wire.i32(m, 33);
			int[] changed = ints(m, 37, 39);
			Set<Integer> told = new LinkedHashSet<Integer>();
			synchronized (this) {
				Group g = member(id, me);
				if (g != null) {
					told.addAll(g.members);
					for (int u : changed) {
						if (type == 0) {
							g.members.add(u);
						} else {
							g.members.remove(u);
						}
					}
					told.addAll(g.members);
					g.time = time;
				}
			}
			if (told.isEmpty()) {
				c.send(new Wire().i(Result.NO_GROUP).fix(id, 20).msg(58, trans));
				break;
			}
			c.send(users(new Wire().i(0).fix(id, 20).b(type).i(time), changed).msg(58, trans));
			byte[] notice = users(new Wire().i(me).fix(id, 20).b(type).i(time), changed).msg(59, 0);
			for (int u : told) {
				if (u != me) {
					deliver(u, notice);
				}
			}
			break;
		}
		case 61: {
			long msgId = Wire.i64(m, 36);
			List<Integer> receivers = new ArrayList<Integer>();
			int[] groupTime = new int[1];
			int result = receivers(me, Wire.i32(m, 12), Wire.str(m, 16, 20), receivers, groupTime);
			c.send(new Wire().i(result).l(msgId).msg(62, trans));
			for (int u : receivers) {
				deliverChat(u, m, groupTime[0]);
			}
			break;
		}
		case 64:
			synchronized (this) {
				unacked.remove(Wire.i32(m, 20));
			}
			break;
		case 69: {
			Set<Integer> receivers = new LinkedHashSet<Integer>();
			for (int k = 0, n = Wire.u16(m, 512); k < n; k++) {
				int id = Wire.i32(m, 12 + 5 * k);
				if (Wire.u8(m, 16 + 5 * k) == 1) {
					receivers.addAll(org.deptUsers(id));
				} else {
					receivers.add(id);
				}
			}
			receivers.remove(me);
			c.send(new Wire().i(0).raw(m, 514, 8).msg(70, trans));
			for (int u : receivers) {
				deliver(u, new Wire().i(me).i(u).raw(m, 514, 8).i(Wire.i32(m, 522)).b(m[526]).b(m[527]).raw(m, 528, 8)
						.fix(Wire.str(m, 536, 100), 300).s(Wire.u16(m, 636)).raw(m, 638, m.length - 638).msg(71, 0));
			}
			break;
		}
		case 73: {
			int sender = Wire.i32(m, 12);
			c.send(new Wire().i(0).i(me).i(sender).raw(m, 16, 8).msg(74, trans));
			deliver(sender, new Wire().i(me).i(sender).raw(m, 16, 8).b(m[24]).i(Wire.i32(m, 25)).msg(75, 0));
			break;
		}
		case 81: {
			List<Group> mine = new ArrayList<Group>();
			synchronized (this) {
				for (Group g : groups.values()) {
					if (g.fixed && g.members.contains(me) && g.time > Wire.i32(m, 12)) {
						mine.add(g);
					}
				}
			}
			c.send(new Wire().i(0).s(mine.size()).msg(82, trans));
			for (Group g : mine) {
				int[] members = toArray(g.members);
				int perPage = 300;
				int pageCount = Math.max(1, (members.length + perPage - 1) / perPage);
				for (int p = 0; p < pageCount; p++) {
					int from = p * perPage;
					int n = Math.min(perPage, members.length - from);
					Wire w = new Wire().i(g.creator).fix(g.id, 20).fix(g.name, 50).fix(g.notice, 50).i(g.time)
							.s(pageCount).s(p + 1).s(members.length).s(n);
					for (int k = from; k < from + n; k++) {
						w.i(members[k]).b(members[k] == g.creator ? 1 : 0);
					}
					c.send(w.msg(188, trans));
				}
			}
			break;
		}
		case 83:
			c.send(new Wire().i(Wire.i32(m, 8)).i(now()).msg(84, trans));
			break;
		case 85: {
			List<Pending> chats = new ArrayList<Pending>();
			synchronized (this) {
				List<Pending> list = waiting.get(me);
				if (list != null) {
					for (Iterator<Pending> it = list.iterator(); it.hasNext();) {
						Pending p = it.next();
						if (p.function == 63) {
							chats.add(p);
							unacked.put(p.netId, new Object[] {me, p});
							it.remove();
						}
					}
				}
			}
			c.send(new Wire().i(chats.size()).msg(86, trans));
			for (int k = 0; k < chats.size(); k++) {
				Pending p = chats.get(k);
				c.send(chat(p.body, me, p.groupTime, 1, chats.size(), k + 1, p.netId));
			}
			notifyStatus(me, 1);
			c.send(platformSync());
			break;
		}
		case 89: {
			String id = Wire.str(m, 12, 20);
			int[] rest = null;
			synchronized (this) {
				Group g = member(id, me);
				if (g != null) {
					g.members.remove(me);
					rest = toArray(g.members);
				}
			}
			c.send(new Wire().s(rest == null ? Result.NO_GROUP : 0).fix(id, 20).msg(90, trans));
			if (rest != null) {
				byte[] notice = new Wire().i(me).i(now()).fix(id, 20).msg(91, 0);
				for (int u : rest) {
					deliver(u, notice);
				}
			}
			break;
		}
		case 93: {
			Set<Integer> told = new LinkedHashSet<Integer>();
			for (int k = 0, n = Wire.u8(m, 64); k < n && k < 10; k++) {
				told.add(Wire.i32(m, 65 + 4 * k));
			}
			synchronized (this) {
				for (int k = 0, n = Wire.u8(m, 105); k < n && k < 10; k++) {
					Group g = groups.get(Wire.str(m, 106 + 20 * k, 20));
					if (g != null) {
						told.addAll(g.members);
					}
				}
			}
			told.remove(me);
			int len = Math.min(Wire.u8(m, 13), 50);
			byte[] notice = new Wire().i(me).b(m[12]).b(len).raw(m, 14, len).msg(95, 0);
			for (int u : told) {
				deliver(u, notice);
			}
			break;
		}
		case 97:
			synchronized (this) {
				platformMessages.add(new String(m, 8, m.length - 8, StandardCharsets.UTF_8));
			}
			break;
		case 102: {
			String id = Wire.str(m, 12, 20);
			int[] users = ints(m, 424, 426);
			synchronized (this) {
				if (id.isEmpty()) {
					id = "s" + now() + (nextSchedule++);
				}
				schedules.put(id, users);
			}
			c.send(new Wire().i(0).b(m[423]).fix(id, 20).msg(103, trans));
			byte[] notice = new Wire().raw(m, 8, 4).fix(id, 20).raw(m, 32, m.length - 32).msg(104, 0);
			for (int u : users) {
				if (u != me) {
					deliver(u, notice);
				}
			}
			break;
		}
		case 109: {
			String id = Wire.str(m, 12, 20);
			int[] users;
			synchronized (this) {
				users = schedules.remove(id);
			}
			c.send(new Wire().i(users == null ? Result.INVALID_REQUEST : 0).fix(id, 20).msg(110, trans));
			if (users != null) {
				byte[] notice = new Wire().raw(m, 8, m.length - 8).msg(111, 0);
				for (int u : users) {
					if (u != me) {
						deliver(u, notice);
					}
				}
			}
			break;
		}
		case 117:
		case 119:
		case 121:
			items(c, fn, Wire.i32(m, 17), trans);
			break;
		case 130:
			c.send(new Wire().i(0).i(0).s(0).s(0).msg(131, trans));
			break;
		case 159: {
			List<byte[]> entries = new ArrayList<byte[]>();
			synchronized (org) {
				for (Org.User u : org.users.values()) {
					if (u.albumTime > Wire.i32(m, 17)) {
						entries.add(new Wire().i(u.id).b('1').bytes());
					}
				}
			}
			sendPages(c, entries, 160, trans);
			break;
		}
		case 175: {
			int type = Wire.u8(m, 17);
			Wire w = new Wire().i(me).b(1).b(type);
			synchronized (this) {
				Map<Integer, Set<Integer>> lists = roam.get(me);
				Set<Integer> ids = lists == null || !lists.containsKey(type) ? new LinkedHashSet<Integer>() : lists.get(type);
				users(w, toArray(ids));
			}
			c.send(w.msg(176, trans));
			break;
		}
		case 177: {
			int type = Wire.u8(m, 17);
			synchronized (this) {
				Map<Integer, Set<Integer>> lists = roam.get(me);
				if (lists == null) {
					lists = new HashMap<Integer, Set<Integer>>();
					roam.put(me, lists);
				}
				if (!lists.containsKey(type)) {
					lists.put(type, new LinkedHashSet<Integer>());
				}
				for (int id : ints(m, 19, 21)) {
					if (Wire.u8(m, 18) == 1) {
						lists.get(type).add(id);
					} else {
						lists.get(type).remove(id);
					}
				}
				roamTime.put(me + ":" + type, now());
			}
			c.send(new Wire().b(0).msg(178, trans));
			break;
		}
		case 190:
			c.send(new Wire().raw(m, 8, 14).s(1).s(0).s(0).msg(191, trans));
			break;
		default:
			// 105 (schedule received), 133 (special list received) and 193 (full update done) are
			// acknowledgements that take no answer.
			break;
		}
	}

	/** Result codes the app knows (communication/Result). */
	static final class Result {
		static final int INVALID_USER = 4, NO_GROUP = 6, NO_VGROUP = 9, GROUP_EXISTS = 10, INVALID_REQUEST = 13;
	}
}
