/*
 * Wraps one JSON document for keyed reads. The constructor turns a String, InputStream or byte
 * array into text, then parses it into a JSONArray or JSONObject by its first character. Getters
 * without an index cast the parsed value to JSONObject. Those with an index cast it to JSONArray
 * and read the object at that position, so using the wrong kind throws ClassCastException. A
 * separate static helper joins the first word of each segment of a result JSON.
 */
package com.calsalia.ecloud.json;

import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	private String jsonStr;
	private Object objectOfJson;

	/**
	 * Order matters: analytic reads jsonStr, which transformToJson must set first. An unsupported
	 * input type throws IllegalArgumentException from here.
	 */
	public JsonParser(Object originalData) {
		transformToJson(originalData);
		analytic();
	}

	/**
	 * An array yields its elements and an object yields a one-element list holding that object.
	 * Anything else, including text that failed to parse or starts with neither bracket, yields an
	 * empty list.
	 */
	public List<Object> getList() throws JSONException {
		List<Object> list = null;
		if (objectOfJson instanceof JSONArray) {
			list = jsonArrayToList();
		} else if (objectOfJson instanceof JSONObject) {
			list = jsonObjectToList();
		} else {
			list = new ArrayList<Object>();
		}
		return list;
	}

	/**
	 * 获取当前key对应的值,必须为JSONObject
	 * 
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public String getString(String key) throws JSONException {
		return ((JSONObject) objectOfJson).getString(key);
	}

	/**
	 * 必须为JSONArray
	 * 
	 * @param key
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	public String getString(String key, int index) throws JSONException {
		return ((JSONArray) objectOfJson).getJSONObject(index)
				.getString(key);
	}

	public int getInt(String key) throws JSONException {
		return ((JSONObject) objectOfJson).getInt(key);
	}

	public int getInt(String key, int index) throws JSONException {
		return ((JSONArray) objectOfJson).getJSONObject(index)
				.getInt(key);
	}

	public boolean getBoolean(String key) throws JSONException {
		return ((JSONObject) objectOfJson).getBoolean(key);
	}

	public boolean getBoolean(String key, int index) throws JSONException {
		return ((JSONArray) objectOfJson).getJSONObject(index)
				.getBoolean(key);
	}

	public double getFloat(String key) throws JSONException {
		return ((JSONObject) objectOfJson).getDouble(key);
	}

	public double getFloat(String key, int index) throws JSONException {
		return ((JSONArray) objectOfJson).getJSONObject(index)
				.getDouble(key);
	}

	/**
	 * 在json中获取JsonArray
	 * 
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public JSONArray getJsonArray(String key) throws JSONException {
		return ((JSONObject) objectOfJson).getJSONArray(key);
	}

	public JSONArray getJsonArray(String key, int index) throws JSONException {
		return ((JSONArray) objectOfJson).getJSONObject(index)
				.getJSONArray(key);
	}

	/**
	 * 当前字符串可直接转化为JsonArray的情况
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONArray getJsonArray() throws JSONException {
		// Parses the raw text again instead of reusing objectOfJson, so it works only when the
		// text is an array and throws JSONException otherwise.
		return new JSONArray(jsonStr);
	}

	/**
	 * 将list转换为jsonarray
	 * 
	 * @param list
	 * @return
	 */
	public JSONArray listToJsonArray(List<?> list) {
		JSONArray tempJsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			tempJsonArray.put(list.get(i));
		}
		return tempJsonArray;
	}

	private void transformToJson(Object originalData) {

		// Stream and byte input are decoded with the platform default charset.
		if (originalData instanceof String) {
			jsonStr = originalData.toString();
		} else if (originalData instanceof InputStream) {
			InputStream inputStream = (InputStream) originalData;
			jsonStr = inputStreamToString(inputStream);
		} else if (originalData instanceof byte[]) {
			byte[] bytes = (byte[]) originalData;
			jsonStr = new String(bytes);
		} else {
			throw new IllegalArgumentException("UnKnow Type for Json");
		}
	}

	/**
	 * Reads one byte at a time into a 1 MiB buffer, collects each full buffer as it fills and
	 * decodes all collected bytes at the end. For
	 * 2,500,000 bytes, two chunks of 1,048,576 are flushed, then the last 402,848 are appended
	 * after the loop.
	 */
	private String inputStreamToString(InputStream inputStream) {
		int c = '\0';
		byte temp_small[] = new byte[1024 * 1024];
		ByteArrayOutputStream temp_bytes = new ByteArrayOutputStream();
		int index_for_small = 0;
		try {
			while ((c = inputStream.read()) != -1) {
				if (index_for_small < 1024 * 1024) {
					temp_small[index_for_small] = (byte) c;
					index_for_small++;
				} else {
					temp_bytes.write(temp_small, 0, temp_small.length);
					// buffer flushed, keep the byte just read
					temp_small[0] = (byte) c;
					index_for_small = 1;
				}
			}
			// Always true after the loop, because the index never passes the buffer size, so the
			// last partial buffer is appended. An empty stream appends nothing.
			if (index_for_small <= 1024 * 1024) {
				temp_bytes.write(temp_small, 0, index_for_small);
				index_for_small = 0;
			}
		} catch (Exception e) {
			// After a read failure the bytes gathered so far are still decoded and returned.
			Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
		}
		return new String(temp_bytes.toByteArray());
	}

	/**
	 * The constructor ignores the return value; only the assignment to objectOfJson matters.
	 */
	private Object analytic() {
		try {
			// Empty text throws IllegalArgumentException, which the catch below does not cover, so
			// it escapes the constructor.
			if (jsonStr.length() < 1) {
				throw new IllegalArgumentException("Original Data is null");
			}
			// Any other first character, including leading whitespace as in " {}", leaves
			// objectOfJson null.
			if (jsonStr.startsWith("[")) {
				objectOfJson = new JSONArray(jsonStr);
				return objectOfJson;
			} else if (jsonStr.startsWith("{")) {
				objectOfJson = new JSONObject(jsonStr);
				return objectOfJson;
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged, and objectOfJson stays null.
			Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 将JSONArray转化为list
	 * 
	 * @return
	 * @throws JSONException
	 */
	private List<Object> jsonArrayToList() throws JSONException {
		List<Object> tempList = new ArrayList<Object>();
		JSONArray tempJsonArray = (JSONArray) objectOfJson;
		for (int i = 0; i < tempJsonArray.length(); i++) {
			// Elements come back as stored, so nested arrays and objects stay JSONArray and
			// JSONObject rather than lists.
			tempList.add(tempJsonArray.get(i));
		}
		return tempList;
	}

	/**
	 * 将JsonObject转化为List
	 * 
	 * @return
	 */
	private List<Object> jsonObjectToList() {
		List<Object> tempList = new ArrayList<Object>();
		tempList.add(objectOfJson);
		return tempList;
	}

	/**
	 * 听写结果：依次取ws中每段cw的第一个词w连成文本
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			// For {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} this returns "abc". Only index 0
			// of each cw is read.
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// On any error the text built so far is returned, which may be empty.
			Log.e(ECloudApp.LOG_TAG, "parseIatResult: " + e.getMessage());
		}
		return ret.toString();
	}
}
