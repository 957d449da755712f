package com.calsalia.ecloud.json;

import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * *JSON 解析工具类*<br>
 */

public class JsonUtils {

	/**
	 * Every instance method delegates to this parser, so its type rules and exceptions apply
	 * unchanged.
	 */
	private JsonParser json;

	public JsonUtils(Object originalData) {
		json = new JsonParser(originalData);
	}

	public List<Object> getList() throws JSONException {
		List<Object> list = json.getList();
		return list;
	}

	public String getString(String key) throws JSONException {
		String tempString = json.getString(key);
		return tempString;
	}

	public String getString(String key, int index) throws JSONException {
		String tempString = json.getString(key, index);
		return tempString;
	}

	public int getInt(String key) throws JSONException {
		int valueInt = json.getInt(key);
		return valueInt;
	}

	public int getInt(String key, int index) throws JSONException {
		int valueInt = json.getInt(key, index);
		return valueInt;
	}

	public boolean getBoolean(String key) throws JSONException {
		boolean valueBoolean = json.getBoolean(key);
		return valueBoolean;
	}

	public boolean getBoolean(String key, int index) throws JSONException {
		boolean valueBoolean = json.getBoolean(key, index);
		return valueBoolean;
	}

	public double getFloat(String key) throws JSONException {
		double valueFloat = json.getFloat(key);
		return valueFloat;
	}

	public double getFloat(String key, int index) throws JSONException {
		double valueFloat = json.getFloat(key, index);
		return valueFloat;
	}

	public JSONArray getJsonArray(String key) throws JSONException {
		JSONArray jsonArray = json.getJsonArray(key);
		return jsonArray;
	}

	public JSONArray getJsonArray(String key, int index) throws JSONException {
		JSONArray jsonArray = json.getJsonArray(key, index);
		return jsonArray;
	}

	public JSONArray getJsonArray() throws JSONException {
		JSONArray jsonArray = json.getJsonArray();
		return jsonArray;
	}

	public JSONArray listToJsonArray(List<?> list) {
		JSONArray jsonArray = json.listToJsonArray(list);
		return jsonArray;
	}
	
    /**
     * Returns null when the key is missing or holds JSON null, since isNull covers both. A lookup
     * error is logged, not thrown. The object itself must not be null.
     */
    public static String jsonObjectGetString(JSONObject jsonObject, String name) {
        String s = null;
        try {
            if (!jsonObject.isNull(name)) {
                s = jsonObject.getString(name);
            }
        } catch (JSONException e) {
            Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
        }
        return s;
    }

   /**
    * Returns null for a missing key, JSON null, or a value that is not an array; the error is
    * logged.
    */
   public static JSONArray jsonObjectGetJSONArray(JSONObject jsonObject, String name){
	   JSONArray array = null;
        	 try {
             if (!jsonObject.isNull(name)) {
            	 array = jsonObject.getJSONArray(name);
             }
         } catch (JSONException e) {
             Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
         }
        return array;
   }
   
   /**
    * Returns null for a missing key, JSON null, or a value that is not an object; the error is
    * logged.
    */
   public static JSONObject jsonObjectGetJSONObject(JSONObject jsonObject, String name){
	   JSONObject object = null;
       	 try {
            if (!jsonObject.isNull(name)) {
           	 object = jsonObject.getJSONObject(name);
            }
        } catch (JSONException e) {
            Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
        }
       return object;
  }

}
