/*
 * Wraps data for the H5 side in a success envelope with status 0 and msg "success", with the
 * payload under data. The string overload nests the value as {key: data}, while the array overload
 * puts the array itself under data. A JSONException is only printed, and whatever was built so far
 * is returned.
 */
package com.calsalia.ecloud.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * 组装接口返回给H5的数据
	 * @param key 数据的键
	 * @param data 返回的数据
	 * @return 返回json格式的数据
	 */
	public static String getH5Result(String key, String data){
		JSONObject retJsonObj = new JSONObject();
		try {
			retJsonObj.put("status", 0);
			retJsonObj.put("msg", "success");
			JSONObject _data = new JSONObject();
			_data.put(key, data);
			retJsonObj.put("data", _data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJsonObj.toString();
	}
	
	public static String getH5Result(JSONArray data){
		JSONObject retJsonObj = new JSONObject();
		try {
			retJsonObj.put("status", 0);
			retJsonObj.put("msg", "success");
			retJsonObj.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJsonObj.toString();
	}
}
