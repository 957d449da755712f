/*
 * Runs one accepting daemon thread per ServerSocket, and a thread per connection that reads
 * requests until the stream ends, a "Connection: close" header or an HTTP/1.0 request line;
 * headers are lowercased, the body is read by Content-Length, and query and url-encoded form
 * parameters are merged before handle dispatches by path. Upload tokens are keyed by md5 and size,
 * so a repeated file gets its old token; upload writes at Content-Offset, and a download or stored
 * succeeds once the file reaches the recorded size. The database zip is built by reflecting over
 * the app's schema class into SQLite, then cached until the user or album time changes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in server: the app's HTTP file and API servers. Uploads and downloads of chat files and
 * images (FileUploader, ChatContentDownLoad, ImageDownload), avatars (AlbumUpLoad, AlbumDownLoad),
 * the organisation database zip (DatabaseDownload), the upgrade package, the light-app list and the
 * apps' pages, the sign-in, the users' medals and their page, the phone-number search, the page
 * of a scanned invoice, the platform accounts' side (a message to a user, the users' replies), the
 * red packages and the long coins (RedPackages), the meeting rooms and doors (Meetings), the work
 * circle's pages and images (WorkCircle), the feedback and work schedule pages (Notes). Plain
 * HTTP/1.1 over sockets, because the uploaders write their requests by hand with bare line feeds and
 * read the "Content-Length" header by its exact spelling. Files are kept on disk under the server's
 * directory.
 */
final class FileServer {

	/** The password DatabaseDownload unzips the database with. */
	private static final String DB_ZIP_PASSWORD = "DB_FILE_PASSWORD";
	private static final String SCHEMA_CLASS = "com.calsalia.ecloud.store.DatabaseHelper";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Org org;
	private final Im im;
	private final File files, heads;
	/** token -> {md5, size, file name}; "md5:size" -> token. */
	private final Map<String, String[]> uploads = new HashMap<String, String[]>();
	private final Map<String, String> byContent = new HashMap<String, String>();
	private final List<String[]> signs = new ArrayList<String[]>();
	final WorkCircle workCircle = new WorkCircle();
	private final RedPackages redPackages;
	private final Meetings meetings;
	private final Cloud cloud;
	private final Notes notes = new Notes();
	private byte[] dbZip;
	private String dbZipState;

	FileServer(Org org, Im im, File dir) {
		this.org = org;
		this.im = im;
		redPackages = new RedPackages(org, im);
		meetings = new Meetings(org, im);
		cloud = new Cloud(org, im, this, new File(dir, "cloud"));
		files = new File(dir, "files");
		heads = new File(dir, "heads");
		files.mkdirs();
		heads.mkdirs();
	}

	void listen(final ServerSocket server) {
		Thread t = new Thread("stub-http-" + server.getLocalPort()) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread("stub-http-conn") {
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(60000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			while (true) {
				String requestLine = line(in);
				if (requestLine == null) {
					break;
				}
				if (requestLine.isEmpty()) {
					continue;
				}
				Map<String, String> headers = new HashMap<String, String>();
				for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
					int colon = h.indexOf(':');
					if (colon > 0) {
						headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
					}
				}
				byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
				for (int read = 0; read < body.length;) {
					int n = in.read(body, read, body.length - read);
					if (n < 0) {
						throw new IOException("body cut short");
					}
					read += n;
				}
				String[] parts = requestLine.split(" ");
				String target = parts.length > 1 ? parts[1] : "/";
				int q = target.indexOf('?');
				String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+$", "");
				Map<String, String> params = query(q < 0 ? "" : target.substring(q + 1));
				if ("application/x-www-form-urlencoded".equals(type(headers))) {
					params.putAll(query(new String(body, StandardCharsets.UTF_8)));
				}
				handle(out, path, params, headers, body);
				if ("close".equalsIgnoreCase(headers.get("connection")) || requestLine.endsWith("HTTP/1.0")) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String type(Map<String, String> headers) {
		String t = headers.get("content-type");
		return t == null ? "" : t.split(";")[0].trim();
	}

	/** A line ended by LF, with or without CR; null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString("UTF-8");
			}
			b.write(c);
		}
		return b.toString("UTF-8").replaceAll("\r$", "");
	}

	private static Map<String, String> query(String q) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	static void reply(OutputStream out, int code, String type, byte[] body, String extra) throws IOException {
		String head = "HTTP/1.1 " + code
				+ (code == 200 ? " OK" : code == 302 ? " Found" : code == 404 ? " Not Found" : code == 403 ? " Forbidden"
						: " Bad Request") + "\r\n"
				+ "Content-Type: " + type + "\r\n" + extra + "Content-Length: " + body.length + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	static void json(OutputStream out, String json) throws IOException {
		reply(out, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), "");
	}

	static void html(OutputStream out, String page) throws IOException {
		reply(out, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8), "");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private void handle(OutputStream out, String path, Map<String, String> p, Map<String, String> headers, byte[] body)
			throws IOException {
		if (path.equals("/download/contactdb_android.zip")) {
			byte[] zip;
			try {
				zip = databaseZip();
			} catch (Exception e) {
				System.err.println("stub http: cannot build the database zip: " + e);
				reply(out, 404, "text/plain", new byte[0], "");
				return;
			}
			reply(out, 200, "application/zip", zip, "");
		} else if (path.equals("/download/" + org.versionPackage)) {
			reply(out, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(new File(org.dir, org.versionPackage).toPath()), "");
		} else if (path.equals("/FilesService/token")) {
			json(out, token(p.get("filemd5"), p.get("filesize"), p.get("filename")));
		} else if (path.equals("/FilesService/upload")) {
			String offset = headers.get("content-offset");
			json(out, upload(p.get("token"), offset == null ? 0 : Long.parseLong(offset), body));
		} else if (path.equals("/FilesService/download")) {
			String[] meta;
			synchronized (this) {
				meta = uploads.get(p.get("token"));
			}
			File f = meta == null ? null : new File(files, p.get("token"));
			if (f == null || f.length() != Long.parseLong(meta[1])) {
				reply(out, 404, "text/plain", new byte[0], "");
			} else if ("q".equals(p.get("act"))) {
				reply(out, 200, "text/plain", new byte[0], "");
			} else {
				byte[] data = Files.readAllBytes(f.toPath());
				reply(out, 200, "application/octet-stream", "2".equals(p.get("type")) ? thumbnail(data, 200) : data,
						"Content-Disposition: attachment; filename=" + URLEncoder.encode(meta[2], "UTF-8") + "\r\n");
			}
		} else if (path.equals("/FilesService/headupload")) {
			Files.write(new File(heads, String.valueOf(Integer.parseInt(p.get("userid")))).toPath(), body);
			json(out, "{\"result\":\"success\"}");
		} else if (path.equals("/FilesService/headdown")) {
			File f = new File(heads, String.valueOf(Integer.parseInt(p.get("dstid"))));
			if (!f.exists()) {
				reply(out, 404, "text/plain", new byte[0], "");
			} else {
				byte[] data = Files.readAllBytes(f.toPath());
				reply(out, 200, "image/jpeg", "1".equals(p.get("type")) ? thumbnail(data, 120) : data, "");
			}
		} else if (path.equals("/FilesService/appuser")) {
			json(out, lightApps(Integer.parseInt(p.get("userid")), headers.get("host")));
		} else if (path.startsWith("/lightapp/")) {
			Integer user = im.user(p.get("token"));
			File page = new File(new File(org.dir, "lightapp"), new File(path).getName());
			if (user == null) {
				reply(out, 403, "text/plain", new byte[0], "");
			} else if (!page.isFile()) {
				reply(out, 404, "text/plain", new byte[0], "");
			} else {
				reply(out, 200, "text/html; charset=UTF-8", Files.readAllBytes(page.toPath()), "");
			}
		} else if (path.startsWith("/cloud/")) {
			cloud.serve(out, path, p, headers.get("host"), body);
		} else if (path.equals("/platform/message")) {
			json(out, platformMessage(p.get("pid"), p.get("touser"), new String(body, StandardCharsets.UTF_8)));
		} else if (path.equals("/platform/messages")) {
			JsonArray sent = new JsonArray();
			for (String m : im.platformMessages()) {
				JsonObject o = JsonParser.parseString(m).getAsJsonObject();
				if (o.get("toUser").getAsString().equals(p.get("pid"))) {
					sent.add(o);
				}
			}
			json(out, sent.toString());
		} else if (path.startsWith("/redpackage/") || path.startsWith("/meeting/")) {
			String answer = path.startsWith("/meeting/") ? meetings.call(path, p) : redPackages.call(path, p);
			reply(out, answer == null ? 404 : 200, answer != null && answer.startsWith("<") ? "text/html; charset=UTF-8"
					: "application/json; charset=UTF-8", answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8), "");
		} else if (path.equals("/worko/PAGE_WORK/index.html") || path.equals("/worko/PAGE_WORK/mine.html")
				|| path.startsWith("/worko/PAGE_SCHEDULE/") || path.startsWith("/advice/") || path.equals("/longcoin/index.html")) {
			Integer user = im.user(p.get("token"));
			String page = path.startsWith("/worko/PAGE_WORK/") ? workCircle.page(org, user, path.endsWith("/mine.html"))
					: path.startsWith("/longcoin/") ? redPackages.coins(user) : notes.call(user, path, p);
			reply(out, page == null ? 404 : 200, "text/html; charset=UTF-8", page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8), "");
		} else if (path.startsWith("/worko/images/")) {
			byte[] image = workCircle.picture(path.substring("/worko/images/".length()));
			reply(out, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image, "");
		} else if (path.equals("/lhydsp/userSign")) {
			Integer user = im.user(p.get("token"));
			if (user == null) {
				json(out, "{\"result\":\"fail\"}");
			} else {
				synchronized (this) {
					signs.add(new String[] {String.valueOf(user), String.valueOf(Im.now()), String.valueOf(p.get("place"))});
				}
				json(out, "{\"result\":\"success\",\"signtime\":" + Im.now() + "}");
			}
		} else if (path.startsWith("/worko/services/")) {
			try {
				reply(out, 200, "text/xml; charset=utf-8", workCircle.call(org, body).getBytes(StandardCharsets.UTF_8), "");
			} catch (Exception e) {
				reply(out, 400, "text/plain", new byte[0], "");
			}
		} else if (path.equals("/medal/getUsersMedals")) {
			json(out, medals(new String(body, StandardCharsets.UTF_8).trim()));
		} else if (path.equals("/medal/showUserMedals")) {
			html(out, medalPage(String.valueOf(p.get("usercode"))));
		} else if (path.equals("/invoice/index.html")) {
			html(out, invoicePage(String.valueOf(p.get("scanresult"))));
		} else if (path.equals("/lhydsp/getUserListByPhone")) {
			json(out, phoneUsers(p.get("phone"), Integer.parseInt(p.get("nowPage")), Integer.parseInt(p.get("pageCount"))));
		} else {
			reply(out, 404, "text/plain", new byte[0], "");
		}
	}

	/**
	 * The light apps of the data for a user, as AppLightRequest reads them; each home page on this
	 * server, by the address the app reached it at.
	 */
	private String lightApps(int userid, String host) {
		JsonArray apps = new JsonArray();
		for (Org.LightApp a : org.lightApps) {
			JsonObject o = new JsonObject();
			o.addProperty("appid", a.id);
			o.addProperty("appname", a.name);
			o.addProperty("apphomepage", "http://" + host + a.page);
			o.addProperty("logopath", "");
			o.addProperty("sort", a.sort);
			o.addProperty("total", 0);
			o.addProperty("updatetime", String.valueOf(org.orgTime));
			o.addProperty("updatetpe", a.authType);
			o.addProperty("userid", userid);
			o.addProperty("status", a.status);
			apps.add(o);
		}
		return apps.toString();
	}

	/**
	 * The data's medals of the users asked for, as UserMedalRequest reads them: the body is a JSON
	 * array of usercodes.
	 */
	private String medals(String asked) {
		Set<String> usercodes = new LinkedHashSet<String>();
		for (JsonElement code : JsonParser.parseString(asked).getAsJsonArray()) {
			usercodes.add(code.getAsString());
		}
		JsonArray data = new JsonArray();
		for (String code : usercodes) {
			JsonArray beans = new JsonArray();
			for (Org.Medal m : org.medals) {
				if (m.usercode.equals(code)) {
					JsonObject b = new JsonObject();
					b.addProperty("medalType", m.type);
					b.addProperty("medalDesc", m.desc);
					b.addProperty("winningtime", m.time);
					beans.add(b);
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("usercode", code);
			o.add("medalBeans", beans);
			data.add(o);
		}
		return "{\"code\":0,\"message\":\"\",\"data\":" + data + "}";
	}

	/** The page the card's medal row opens: the data's medals of the user, with their descriptions. */
	private String medalPage(String usercode) {
		Org.User u = org.byUsercode(usercode);
		StringBuilder rows = new StringBuilder();
		for (Org.Medal m : org.medals) {
			if (m.usercode.equals(usercode)) {
				rows.append("<li>").append(RedPackages.esc(m.type)).append(" ").append(RedPackages.esc(m.desc)).append("（")
						.append(RedPackages.esc(m.time)).append("）</li>\n");
			}
		}
		return RedPackages.page("勋章", "<p>" + RedPackages.esc(u == null ? usercode : u.name) + "的勋章</p>\n"
				+ (rows.length() == 0 ? "<p>暂无勋章</p>" : "<ul>\n" + rows + "</ul>"));
	}

	/**
	 * The page of a scanned invoice QR code: its comma-separated fields (version, kind, invoice
	 * code, number, amount before tax, date yyyyMMdd, check code), as far as the text has them.
	 */
	private static String invoicePage(String scan) {
		String[] f = scan.split(",", -1);
		String[] names = {"版本", "发票种类", "发票代码", "发票号码", "金额（不含税）", "开票日期", "校验码"};
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < names.length && i < f.length; i++) {
			String v = f[i].trim();
			if (i == 1) {
				v = v.equals("01") ? "增值税专用发票" : v.equals("04") ? "增值税普通发票" : v.equals("10") ? "增值税电子普通发票"
						: v.equals("31") ? "电子发票（增值税专用发票）" : v.equals("32") ? "电子发票（普通发票）" : v;
			} else if (i == 5 && v.matches("\\d{8}")) {
				v = v.substring(0, 4) + "-" + v.substring(4, 6) + "-" + v.substring(6);
			}
			if (!v.isEmpty()) {
				rows.append("<tr><th>").append(names[i]).append("</th><td>").append(RedPackages.esc(v)).append("</td></tr>\n");
			}
		}
		return RedPackages.page("发票信息", rows.length() == 0 ? "<p>无法识别的发票</p>" : "<table>\n" + rows + "</table>");
	}

	/** One page of the users whose mobile number holds the digits searched, as PhoneUserResponse reads them. */
	private String phoneUsers(String phone, int page, int perPage) {
		JsonArray found = new JsonArray();
		int skip = (page - 1) * perPage;
		synchronized (org) {
			for (Org.User u : org.users.values()) {
				if (u.phone.contains(phone) && skip-- <= 0 && found.size() < perPage) {
					JsonObject o = new JsonObject();
					o.addProperty("empId", u.id);
					o.addProperty("name", u.name);
					o.addProperty("phone", u.phone);
					o.addProperty("sex", u.sex);
					o.addProperty("deptname", org.depts.get(u.dept).name);
					found.add(o);
				}
			}
		}
		return "{\"data\":" + found + "}";
	}

	/**
	 * A platform account (pid) sends a message (JSON: MsgType and its fields) to the user whose
	 * usercode is touser; the server adds the sender, the receiver and the time.
	 */
	private String platformMessage(String pid, String touser, String body) {
		Org.User u = touser == null ? null : org.byUsercode(touser);
		if (pid == null || !org.accounts.containsKey(Integer.valueOf(pid)) || u == null) {
			return "{\"errcode\":40003}";
		}
		JsonObject m = JsonParser.parseString(body).getAsJsonObject();
		m.addProperty("ToUserName", touser);
		m.addProperty("FromUserName", pid);
		m.addProperty("CreateTime", Im.now());
		im.platformMessage(u.id, m.toString());
		return "{\"errcode\":0}";
	}

	/** The whole file of this token, or null. */
	synchronized byte[] stored(String token) throws IOException {
		String[] meta = token == null ? null : uploads.get(token);
		File f = new File(files, String.valueOf(token));
		return meta == null || f.length() != Long.parseLong(meta[1]) ? null : Files.readAllBytes(f.toPath());
	}

	/** The upload token of a file (its md5 and size), and how much of it the server holds. */
	private synchronized String token(String md5, String size, String name) {
		if (md5 == null || size == null) {
			return "{\"result\":\"fail\",\"token\":\"\",\"uploadsize\":\"0\"}";
		}
		String key = md5 + ":" + size;
		String token = byContent.get(key);
		if (token == null) {
			do {
				token = Long.toString(36L * 36 * 36 * 36 * 36 + RANDOM.nextInt(35 * 36 * 36 * 36 * 36 * 36), 36);
			} while (uploads.containsKey(token));
			uploads.put(token, new String[] {md5, size, name == null ? token : name});
			byContent.put(key, token);
		}
		return "{\"result\":\"success\",\"token\":" + quote(token) + ",\"uploadsize\":\""
				+ new File(files, token).length() + "\"}";
	}

	private String upload(String token, long offset, byte[] body) throws IOException {
		synchronized (this) {
			if (token == null || !uploads.containsKey(token)) {
				return "{\"result\":\"fail\",\"token\":\"\"}";
			}
		}
		RandomAccessFile f = new RandomAccessFile(new File(files, token), "rw");
		try {
			f.seek(offset);
			f.write(body);
		} finally {
			f.close();
		}
		return "{\"result\":\"success\",\"token\":" + quote(token) + "}";
	}

	/** The image scaled down to fit size x size, or the data as it is when it is no image. */
	private static byte[] thumbnail(byte[] data, int size) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null || (image.getWidth() <= size && image.getHeight() <= size)) {
			return data;
		}
		double scale = Math.min((double) size / image.getWidth(), (double) size / image.getHeight());
		int w = Math.max(1, (int) (image.getWidth() * scale));
		int h = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", b);
		return b.toByteArray();
	}

	/**
	 * The organisation database as the app keeps it (the schema of its DatabaseHelper, at its
	 * version), holding the company, departments, users and memberships (with each user's rank, work
	 * type and region), zipped with the password
	 * DatabaseDownload unzips it with.
	 */
	private synchronized byte[] databaseZip() throws Exception {
		String state = org.userTime() + ":" + org.albumTime();
		if (dbZip != null && state.equals(dbZipState)) {
			return dbZip;
		}
		Class<?> schema = Class.forName(SCHEMA_CLASS);
		List<String> tables = new ArrayList<String>();
		List<String> others = new ArrayList<String>();
		String dbName = null;
		for (Field f : schema.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				f.setAccessible(true);
				String value = (String) f.get(null);
				if (f.getName().equals("DB_NAME")) {
					dbName = value;
				} else if (value.startsWith("CREATE TABLE")) {
					tables.add(value);
				} else if (value.startsWith("CREATE ")) {
					others.add(value);
				}
			}
		}
		int version = ((Integer) schema.getMethod("getVersion").invoke(null)).intValue();
		File work = Files.createTempDirectory("stub-db").toFile();
		File db = new File(work, dbName);
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
		try {
			Statement st = c.createStatement();
			for (String sql : tables) {
				st.execute(sql);
			}
			for (String sql : others) {
				st.execute(sql);
			}
			st.execute("PRAGMA user_version = " + version);
			st.close();
			c.setAutoCommit(false);
			fillOrganisation(c);
			c.commit();
		} finally {
			c.close();
		}
		File zip = new File(work, "contactdb.zip");
		ZipParameters params = new ZipParameters();
		params.setEncryptFiles(true);
		params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		ZipFile zipFile = new ZipFile(zip, DB_ZIP_PASSWORD.toCharArray());
		zipFile.addFile(db, params);
		zipFile.close();
		dbZip = Files.readAllBytes(zip.toPath());
		dbZipState = state;
		zip.delete();
		db.delete();
		work.delete();
		return dbZip;
	}

	private void fillOrganisation(Connection c) throws Exception {
		opensource.jpinyin.PinyinHelper pinyin = new opensource.jpinyin.PinyinHelper();
		synchronized (org) {
			PreparedStatement company = c.prepareStatement("INSERT INTO ecloud_company(companyid,name,eupdatetime,"
					+ "dupdatetime,uupdatetime,duupdatetime,albumtime) VALUES(?,?,?,?,?,?,?)");
			company.setInt(1, org.companyId);
			company.setString(2, org.companyName);
			company.setInt(3, org.orgTime);
			company.setInt(4, org.orgTime);
			company.setInt(5, org.userTime());
			company.setInt(6, org.orgTime);
			company.setInt(7, org.albumTime());
			company.executeUpdate();
			PreparedStatement dept = c.prepareStatement("INSERT INTO im_dept(deptid,deptname,enterpriseid,parentid,"
					+ "deptusers,sequence,tel,deptname_en) VALUES(?,?,?,?,?,?,?,?)");
			for (Org.Dept d : org.depts.values()) {
				dept.setInt(1, d.id);
				dept.setString(2, d.name);
				dept.setInt(3, org.companyId);
				dept.setInt(4, d.parent);
				dept.setInt(5, org.deptUsers(d.id).size());
				dept.setInt(6, d.sort);
				dept.setString(7, d.tel);
				dept.setString(8, d.nameEn);
				dept.executeUpdate();
			}
			PreparedStatement user = c.prepareStatement("INSERT INTO im_user(user_id,username,usercode,sex,position,tel,"
					+ "phone,email,enterpriseid,album,albumupdatetime,seralbumupdatetime,pinyin,sign,housetel,"
					+ "emergencytel,username_en) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			PreparedStatement member = c.prepareStatement("INSERT INTO im_dept_user(deptid,user_id,usercode,rank_id,work_id,"
					+ "region_id) VALUES(?,?,?,?,?,?)");
			for (Org.User u : org.users.values()) {
				user.setInt(1, u.id);
				user.setString(2, u.name);
				user.setString(3, u.usercode);
				user.setInt(4, u.sex);
				user.setString(5, u.position);
				user.setString(6, u.tel);
				user.setString(7, u.phone);
				user.setString(8, u.email);
				user.setInt(9, org.companyId);
				user.setString(10, u.albumTime > 0 ? "1" : "0");
				user.setInt(11, 0);
				user.setInt(12, u.albumTime);
				user.setString(13, pinyin.getPinYin(u.name).toLowerCase(Locale.ROOT));
				user.setString(14, u.sign);
				user.setString(15, u.hometel);
				user.setString(16, u.emergencytel);
				user.setString(17, u.nameEn);
				user.executeUpdate();
				member.setInt(1, u.dept);
				member.setInt(2, u.id);
				member.setString(3, u.usercode);
				member.setInt(4, u.rank);
				member.setInt(5, u.work);
				member.setInt(6, u.region);
				member.executeUpdate();
			}
		}
	}
}
