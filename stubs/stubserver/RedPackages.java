package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the red packages (/redpackage/...). The send pages (sendPersonal.html,
 * sendTeam.html, opened from a chat with token, chatId and chatType) are a plain form that makes a
 * package, split at random into its shares, and sends its chat message (JSON with the red-package
 * marker, "content" and "id") through the IM server. grabQualifications and grabRedPackage answer
 * {"status", "message", "data"} from the package: 0 may be grabbed; 3 the user's amount (a grab's,
 * or what the user took before); 4 a second grab of the user; 2 expired; 5, or 666 to a grab, all
 * taken. detail.html lists who took what. The long coins (/longcoin/index.html) are the currency
 * of the packages: a user's page lists what the user took (in) and sent (out), and the balance.
 */
final class RedPackages {
	/** The marker of a red-package chat message (the app's ChatContentAdapter.LONG_COIN_RED_PACKAGE). */
	private static final String MARKER = "de4bfdf2-5623-11e7-907b-a6006ad3dba0";
	/** A package expires a day after it is sent. */
	private static final int VALID_SECONDS = 24 * 3600;
	private static final SecureRandom RANDOM = new SecureRandom();

	static final class Package {
		int id, sender, time, total;
		String chatId, content;
		/** Shares not taken yet, in cents. */
		final List<Integer> shares = new ArrayList<Integer>();
		/** Taken shares: {userid, cents, time}. */
		final List<int[]> taken = new ArrayList<int[]>();
	}

	private final Org org;
	private final Im im;
	private final Map<Integer, Package> packages = new LinkedHashMap<Integer, Package>();
	private int nextId = 1;

	RedPackages(Org org, Im im) {
		this.org = org;
		this.im = im;
	}

	/** The answer to a request (an HTML page or JSON), or null for an unknown path. */
	String call(String path, Map<String, String> p) {
		Integer user = im.user(p.get("token"));
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("sendPersonal.html") || name.equals("sendTeam.html")) {
			return user == null ? page("发红包", "登录已失效") : sendPage(p, name.equals("sendPersonal.html"));
		} else if (name.equals("send")) {
			return user == null ? page("发红包", "登录已失效") : send(user, p);
		} else if (name.equals("grabQualifications") || name.equals("grabRedPackage")) {
			return grab(user, p.get("issueId"), name.equals("grabRedPackage"));
		} else if (name.equals("detail.html")) {
			return detail(p.get("issueId"));
		}
		return null;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>" + title
				+ "</h1>\n" + body + "\n</body></html>\n";
	}

	private static String yuan(int cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	private String sendPage(Map<String, String> p, boolean personal) {
		return page("发红包", "<form method=\"post\" action=\"/redpackage/send\">\n"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + esc(p.get("token")) + "\">\n"
				+ "<input type=\"hidden\" name=\"chatId\" value=\"" + esc(p.get("chatId")) + "\">\n"
				+ "<input type=\"hidden\" name=\"chatType\" value=\"" + esc(p.get("chatType")) + "\">\n"
				+ "<p><label>总金额（元） <input name=\"amount\" value=\"\"></label></p>\n"
				+ (personal ? "<input type=\"hidden\" name=\"count\" value=\"1\">\n"
						: "<p><label>红包个数 <input name=\"count\" value=\"\"></label></p>\n")
				+ "<p><label>留言 <input name=\"content\" value=\"恭喜发财，大吉大利\"></label></p>\n"
				+ "<p><button type=\"submit\">塞钱进红包</button></p>\n</form>");
	}

	/** Makes a package from the send form and sends its chat message. */
	private String send(int user, Map<String, String> p) {
		int total, count, chatType;
		try {
			total = (int) Math.round(Double.parseDouble(p.get("amount")) * 100);
			count = Integer.parseInt(p.get("count"));
			chatType = Integer.parseInt(p.get("chatType"));
		} catch (RuntimeException e) {
			return page("发红包", "请填写金额和个数");
		}
		if (count < 1 || total < count) {
			return page("发红包", "每个红包至少0.01元");
		}
		Package r = new Package();
		r.sender = user;
		r.chatId = p.get("chatId");
		r.content = p.get("content") == null || p.get("content").isEmpty() ? "恭喜发财，大吉大利" : p.get("content");
		r.total = total;
		r.time = Im.now();
		for (int left = total, k = count; k > 0; k--) {
			int share = k == 1 ? left : 1 + RANDOM.nextInt(Math.min(left - (k - 1), 2 * left / k));
			r.shares.add(share);
			left -= share;
		}
		synchronized (this) {
			r.id = nextId++;
			packages.put(r.id, r);
		}
		JsonObject m = new JsonObject();
		m.addProperty("type", MARKER);
		m.addProperty("content", r.content);
		m.addProperty("id", r.id);
		if (!im.text(user, r.chatId, chatType, m.toString())) {
			synchronized (this) {
				packages.remove(r.id);
			}
			return page("发红包", "无法发到这个会话");
		}
		return page("发红包", "<p>红包已发出：" + yuan(total) + "元，共" + count + "个。</p>");
	}

	/** The package of this id, or null. */
	private Package find(String issueId) {
		try {
			return packages.get(Integer.valueOf(issueId));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A grab (take, true) or the question whether the user may grab (take, false). */
	private synchronized String grab(Integer user, String issueId, boolean take) {
		Package r = find(issueId);
		JsonObject a = new JsonObject();
		int mine = -1;
		for (int k = 0; r != null && user != null && k < r.taken.size(); k++) {
			if (r.taken.get(k)[0] == user) {
				mine = r.taken.get(k)[1];
			}
		}
		if (user == null || r == null) {
			a.addProperty("status", 1);
			a.addProperty("message", user == null ? "登录已失效" : "红包不存在");
		} else if (mine >= 0) {
			a.addProperty("status", take ? 4 : 3);
			a.addProperty("message", take ? "你已领过这个红包" : yuan(mine));
			JsonObject data = new JsonObject();
			data.addProperty("amount", mine / 100.0);
			a.add("data", data);
		} else if (Im.now() > r.time + VALID_SECONDS) {
			a.addProperty("status", 2);
			a.addProperty("message", "该红包已超过24小时，已过期");
		} else if (r.shares.isEmpty()) {
			a.addProperty("status", take ? 666 : 5);
			a.addProperty("message", "手慢了，红包已领完");
		} else if (!take) {
			a.addProperty("status", 0);
			a.addProperty("message", r.content);
		} else {
			int cents = r.shares.remove(0);
			r.taken.add(new int[] {user, cents, Im.now()});
			a.addProperty("status", 3);
			a.addProperty("message", yuan(cents));
			JsonObject data = new JsonObject();
			data.addProperty("amount", cents / 100.0);
			a.add("data", data);
		}
		return a.toString();
	}

	/** Who sent the package and who took what. */
	private synchronized String detail(String issueId) {
		Package r = find(issueId);
		if (r == null) {
			return page("红包详情", "<p>红包不存在</p>");
		}
		Org.User sender = org.users.get(r.sender);
		int got = 0;
		StringBuilder rows = new StringBuilder();
		SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
		for (int[] t : r.taken) {
			got += t[1];
			Org.User u = org.users.get(t[0]);
			rows.append("<li>").append(esc(u == null ? String.valueOf(t[0]) : u.name)).append(" ").append(yuan(t[1]))
					.append("元 ").append(time.format(new Date(t[2] * 1000L))).append("</li>\n");
		}
		return page("红包详情", "<p>" + esc(sender == null ? "" : sender.name) + "的红包：" + esc(r.content) + "</p>\n<p>已领取"
				+ r.taken.size() + "/" + (r.taken.size() + r.shares.size()) + "个，共" + yuan(got) + "/" + yuan(r.total)
				+ "元</p>\n<ul>\n" + rows + "</ul>");
	}

	/** The long-coin page of the user of the token: the packages the user took and sent, newest first, and the balance. */
	synchronized String coins(Integer user) {
		if (user == null) {
			return page("我的长币", "<p>登录已失效</p>");
		}
		int balance = 0;
		StringBuilder rows = new StringBuilder();
		SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
		List<Package> all = new ArrayList<Package>(packages.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Package r = all.get(i);
			for (int[] t : r.taken) {
				if (t[0] == user) {
					Org.User sender = org.users.get(r.sender);
					balance += t[1];
					rows.append("<li>收入 +").append(yuan(t[1])).append(" ").append(esc(sender == null ? "" : sender.name))
							.append("的红包 ").append(time.format(new Date(t[2] * 1000L))).append("</li>\n");
				}
			}
			if (r.sender == user) {
				balance -= r.total;
				rows.append("<li>支出 -").append(yuan(r.total)).append(" 发出红包：").append(esc(r.content)).append(" ")
						.append(time.format(new Date(r.time * 1000L))).append("</li>\n");
			}
		}
		return page("我的长币", "<p>余额：" + (balance < 0 ? "-" : "") + yuan(Math.abs(balance)) + "</p>\n"
				+ (rows.length() == 0 ? "<p>暂无收支</p>" : "<ul>\n" + rows + "</ul>"));
	}
}
