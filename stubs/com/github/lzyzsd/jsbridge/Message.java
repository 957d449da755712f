// Stand-in for the lzyzsd JsBridge Message: one bridge message, as JSON between page and app.
package com.github.lzyzsd.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Message {
	String callbackId;
	String responseId;
	String responseData;
	String data;
	String handlerName;

	String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.putOpt("callbackId", callbackId);
			o.putOpt("responseId", responseId);
			o.putOpt("responseData", responseData);
			o.putOpt("data", data);
			o.putOpt("handlerName", handlerName);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	/** The page's queue: a JSON array of messages. */
	static List<Message> toList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<Message> list = new ArrayList<Message>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Message m = new Message();
			m.callbackId = text(o, "callbackId");
			m.responseId = text(o, "responseId");
			m.responseData = text(o, "responseData");
			m.data = text(o, "data");
			m.handlerName = text(o, "handlerName");
			list.add(m);
		}
		return list;
	}

	/** A string as it is; an object or array given by the page as its JSON text. */
	private static String text(JSONObject o, String key) {
		return o.isNull(key) ? null : o.opt(key).toString();
	}
}
