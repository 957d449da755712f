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
 * response element, with "status" "0" for success and "1" for a refused request.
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
			ok = user(org, p.get("pubUserName").getAsString()) != null;
			String pictures = p.get("pubImages").getAsString();
			for (String image : pictures.substring(1, pictures.length() - 1).split(", ")) {
				ok &= image.isEmpty() || images.containsKey(JsonParser.parseString(image).getAsJsonObject().get("name").getAsString());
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
}
