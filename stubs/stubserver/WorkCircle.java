package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in server: the work circle's SOAP services (/worko/services/...), as ShareToMomentsActivity
 * calls them: GetUserRange (who may see a post: everyone, or the poster's department),
 * ImagesReceive (an image in Base64, kept for a post) and WorkoService's addWorko (a post by a
 * known user, whose images must have been received). Each answer is a JSON text in the method's
 * response element, with "status" "0" for success and "1" for a refused request. The pages the app
 * opens (/worko/PAGE_WORK/index.html, the posts the user may see; mine.html, the user's own) list
 * the posts newest first, and the received images are served at /worko/images/.
 */
final class WorkCircle {
	private static final String NS = "http://webservice.workcircle.example";

	/** image name -> bytes */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final List<JsonObject> posts = new ArrayList<JsonObject>();

	/** The SOAP answer envelope to a request envelope. */
	synchronized String call(Org org, byte[] request) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(request))
				.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		Element method = child(body);
		Element param = child(method);
		String value = param == null ? "" : param.getTextContent();
		String name = method.getLocalName();
		String answer;
		if (name.equals("getUserRange")) {
			answer = range(org, value);
		} else if (name.equals("imagesReceive")) {
			answer = image(value);
		} else if (name.equals("addWorko")) {
			answer = post(org, value);
		} else {
			answer = "{\"status\":\"1\"}";
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + name + "Response xmlns=\"" + NS + "\"><return>" + answer.replace("&", "&amp;").replace("<", "&lt;")
				+ "</return></" + name + "Response></soap:Body></soap:Envelope>";
	}

	private static Element child(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Org.User user(Org org, String usercode) {
		synchronized (org) {
			for (Org.User u : org.users.values()) {
				if (u.usercode.equals(usercode)) {
					return u;
				}
			}
		}
		return null;
	}

	private static String range(Org org, String usercode) {
		Org.User u = user(org, usercode);
		JsonObject o = new JsonObject();
		JsonArray data = new JsonArray();
		if (u != null) {
			data.add(range(0, "所有人可见"));
			data.add(range(u.dept, org.depts.get(u.dept).name));
		}
		o.addProperty("status", u == null ? "1" : "0");
		o.add("data", data);
		return o.toString();
	}

	private static JsonObject range(int id, String name) {
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		r.addProperty("name", name);
		return r;
	}

	private String image(String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		JsonObject data = new JsonObject();
		String name = bytes.length == 0 ? "" : (images.size() + 1) + ".jpg";
		if (!name.isEmpty()) {
			images.put(name, bytes);
		}
		data.addProperty("name", name);
		data.addProperty("path", name.isEmpty() ? "" : "/worko/images/" + name);
		JsonObject o = new JsonObject();
		o.addProperty("status", name.isEmpty() ? "1" : "0");
		o.add("data", data);
		return o.toString();
	}

	private String post(Org org, String json) {
		boolean ok;
		try {
			JsonObject p = JsonParser.parseString(json).getAsJsonObject();
			ok = user(org, p.get("pubUserName").getAsString()) != null && p.get("ranges").getAsInt() >= 0;
			for (String image : pictures(p)) {
				ok &= images.containsKey(image);
			}
			if (ok) {
				p.addProperty("id", posts.size() + 1);
				posts.add(p);
			}
		} catch (RuntimeException e) {
			ok = false;
		}
		return "{\"status\":\"" + (ok ? 0 : 1) + "\"}";
	}

	/** The names of a post's images (pubImages: "[{...}, {...}]", each with the name the server gave). */
	private static List<String> pictures(JsonObject post) {
		List<String> names = new ArrayList<String>();
		String pictures = post.get("pubImages").getAsString();
		for (String image : pictures.substring(1, pictures.length() - 1).split(", ")) {
			if (!image.isEmpty()) {
				names.add(JsonParser.parseString(image).getAsJsonObject().get("name").getAsString());
			}
		}
		return names;
	}

	private static String text(JsonObject post, String name) {
		return post.has(name) && !post.get(name).isJsonNull() ? post.get(name).getAsString() : "";
	}

	synchronized byte[] picture(String name) {
		return images.get(name);
	}

	/**
	 * The posts of the work circle's page for this user (null: the token is unknown), newest first:
	 * those the user may see (range 0 everyone, else the department of that id), or only the user's
	 * own; each with its poster (none when anonymous), time, text, pictures and its article's link.
	 */
	synchronized String page(Org org, Integer user, boolean mine) {
		Org.User u = user == null ? null : org.users.get(user);
		if (u == null) {
			return RedPackages.page("工作圈", "<p>登录已失效</p>");
		}
		StringBuilder rows = new StringBuilder();
		for (int i = posts.size() - 1; i >= 0; i--) {
			JsonObject p = posts.get(i);
			boolean own = text(p, "pubUserName").equals(u.usercode);
			int range = p.get("ranges").getAsInt();
			if (mine ? !own : !own && range != 0 && range != u.dept) {
				continue;
			}
			Org.User poster = user(org, text(p, "pubUserName"));
			rows.append("<li>\n<p>").append("1".equals(text(p, "isAnonymous")) ? "匿名" : RedPackages.esc(poster.name)).append(" ")
					.append(RedPackages.esc(text(p, "pubTime"))).append("</p>\n<p>").append(RedPackages.esc(text(p, "pubWordsContent")))
					.append("</p>\n");
			for (String image : pictures(p)) {
				rows.append("<img src=\"/worko/images/").append(RedPackages.esc(image)).append("\">\n");
			}
			String link = text(p, "articleUrl");
			if (!link.isEmpty()) {
				String title = text(p, "articleTitle");
				rows.append("<p><a href=\"").append(RedPackages.esc(link)).append("\">").append(RedPackages.esc(title.isEmpty() ? link : title))
						.append("</a></p>\n");
			}
			rows.append("</li>\n");
		}
		return RedPackages.page(mine ? "我的动态" : "工作圈", rows.length() == 0 ? "<p>暂无动态</p>" : "<ul>\n" + rows + "</ul>");
	}
}
