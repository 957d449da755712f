package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the cloud drive (/cloud/..., the app's Const.yun_url), as YunOperatorUtil calls
 * it with the user's OA token (oatoken) and log-in name (usercode). token answers a cloud token once
 * the user has authorised the app, else code 1 (the app then opens oauth); oauth is a page whose 授权
 * link (grant) marks the user authorised and goes on to the redirect_uri with a code; save copies a
 * chat file of the file server (fileurl, its token) into the user's cloud and upload keeps the posted
 * bytes, each under filename, answering file_id and file_name; preview answers the url of the page
 * (view) that shows a file, whose bytes are at file. The JSON answers carry code 0, 3 for no such
 * user or one who has not authorised the app, 2 for no such file. Files are kept per user, on disk.
 */
final class Cloud {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Org org;
	private final Im im;
	private final FileServer files;
	private final File dir;
	/** log-in name -> cloud token, of the users who authorised the app */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** log-in name -> the names of the user's files; a file's id is its place from 1 */
	private final Map<String, List<String>> names = new HashMap<String, List<String>>();

	Cloud(Org org, Im im, FileServer files, File dir) {
		this.org = org;
		this.im = im;
		this.files = files;
		this.dir = dir;
	}

	void serve(OutputStream out, String path, Map<String, String> p, String host, byte[] body) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("view") || name.equals("file")) {
			String user = owner(p.get("token"));
			int id = id(user, p.get("file_id"));
			File f = new File(new File(dir, String.valueOf(user)), String.valueOf(id));
			if (id == 0) {
				FileServer.reply(out, 404, "text/plain", new byte[0], "");
			} else if (name.equals("file")) {
				String type = URLConnection.guessContentTypeFromName(fileName(user, id));
				FileServer.reply(out, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()),
						"Content-Disposition: inline; filename=" + URLEncoder.encode(fileName(user, id), "UTF-8") + "\r\n");
			} else {
				String file = "/cloud/file?token=" + p.get("token") + "&amp;file_id=" + id;
				FileServer.html(out, RedPackages.page(RedPackages.esc(fileName(user, id)), "<p>" + f.length()
						+ " 字节</p>\n<iframe src=\"" + file + "\" width=\"100%\" height=\"480\"></iframe>\n<p><a href=\"" + file
						+ "\">下载</a></p>"));
			}
			return;
		}
		String user = user(p);
		String token = user == null ? null : token(user);
		if (name.equals("oauth")) {
			FileServer.html(out, RedPackages.page("云盘授权", user == null ? "<p>登录已失效</p>" : "<p>eCloud 请求使用"
					+ RedPackages.esc(org.byLogin(user).name) + "的云盘：保存和上传文件。</p>\n<p><a href=\"/cloud/grant?oatoken="
					+ enc(p.get("oatoken")) + "&amp;usercode=" + enc(user) + "&amp;redirect_uri=" + enc(p.get("redirect_uri"))
					+ "\">授权</a></p>"));
		} else if (name.equals("grant") && user != null && p.get("redirect_uri") != null) {
			synchronized (this) {
				if (token == null) {
					tokens.put(user, Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36));
				}
			}
			String back = p.get("redirect_uri") + (p.get("redirect_uri").contains("?") ? "&" : "?") + "code="
					+ Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
			FileServer.reply(out, 302, "text/plain", new byte[0], "Location: " + back + "\r\n");
		} else if (name.equals("grant")) {
			FileServer.reply(out, 400, "text/plain", new byte[0], "");
		} else if (name.equals("token")) {
			FileServer.json(out, user == null ? "{\"code\":3}" : token == null ? "{\"code\":1,\"msg\":\"未授权\"}"
					: "{\"code\":0,\"token\":\"" + token + "\"}");
		} else if (token == null) {
			FileServer.json(out, "{\"code\":3,\"msg\":\"无权限\"}");
		} else if (name.equals("save") || name.equals("upload")) {
			byte[] data = name.equals("save") ? files.stored(p.get("fileurl")) : body;
			String fileName = p.get("filename") == null || p.get("filename").isEmpty() ? "未命名" : p.get("filename");
			FileServer.json(out, data == null ? "{\"code\":2,\"msg\":\"文件不存在\"}" : "{\"code\":0,\"file_id\":"
					+ keep(user, fileName, data) + ",\"file_name\":\"" + fileName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else if (name.equals("preview")) {
			int id = id(user, p.get("file_id"));
			FileServer.json(out, id == 0 ? "{\"code\":2,\"msg\":\"文件不存在\"}" : "{\"code\":0,\"url\":\"http://" + host
					+ "/cloud/view?token=" + token + "&file_id=" + id + "\"}");
		} else {
			FileServer.reply(out, 404, "text/plain", new byte[0], "");
		}
	}

	/** The log-in name of the request's user, whose OA token and usercode must agree; or null. */
	private String user(Map<String, String> p) {
		Integer id = im.user(p.get("oatoken"));
		Org.User u = id == null ? null : org.users.get(id);
		return u != null && u.login.equals(p.get("usercode")) ? u.login : null;
	}

	private synchronized String token(String user) {
		return tokens.get(user);
	}

	/** The user whose cloud token this is, or null. */
	private synchronized String owner(String token) {
		for (Map.Entry<String, String> e : tokens.entrySet()) {
			if (e.getValue().equals(token)) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The id if the user has a file of it, else 0. */
	private synchronized int id(String user, String fileId) {
		try {
			int id = Integer.parseInt(fileId);
			return names.containsKey(user) && id >= 1 && id <= names.get(user).size() ? id : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private synchronized String fileName(String user, int id) {
		return names.get(user).get(id - 1);
	}

	/** Keeps the data as a new file of the user's; its id. */
	private synchronized int keep(String user, String name, byte[] data) throws IOException {
		if (!names.containsKey(user)) {
			names.put(user, new ArrayList<String>());
		}
		File f = new File(new File(dir, user), String.valueOf(names.get(user).size() + 1));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		names.get(user).add(name);
		return names.get(user).size();
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
