/*
 * Gives the same read methods as JsonParser by passing each instance call to one parser built in
 * the constructor. Parsing and its failures therefore happen at construction, and every getter
 * follows the parser's object-versus-array rules. Three static helpers read a named field from a
 * JSONObject. They return null when the key is absent or holds JSON null, and they log a type
 * mismatch.
 */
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

	private JsonParser json;

	/**
	 * Throws IllegalArgumentException for input other than a String, InputStream or byte array, or
	 * for empty text.
	 */
	public JsonUtils(Object originalData) {
		json = new JsonParser(originalData);
	}

	public List<Object> getList() throws JSONException {
		return json.getList();
	}

	public String getString(String key) throws JSONException {
		return json.getString(key);
	}

	public String getString(String key, int index) throws JSONException {
		return json.getString(key, index);
	}

	public int getInt(String key) throws JSONException {
		return json.getInt(key);
	}

	public int getInt(String key, int index) throws JSONException {
		return json.getInt(key, index);
	}

	public boolean getBoolean(String key) throws JSONException {
		return json.getBoolean(key);
	}

	public boolean getBoolean(String key, int index) throws JSONException {
		return json.getBoolean(key, index);
	}

	public double getFloat(String key) throws JSONException {
		return json.getFloat(key);
	}

	public double getFloat(String key, int index) throws JSONException {
		return json.getFloat(key, index);
	}

	public JSONArray getJsonArray(String key) throws JSONException {
		return json.getJsonArray(key);
	}

	public JSONArray getJsonArray(String key, int index) throws JSONException {
		return json.getJsonArray(key, index);
	}

	public JSONArray getJsonArray() throws JSONException {
		return json.getJsonArray();
	}

	public JSONArray listToJsonArray(List<?> list) {
		return json.listToJsonArray(list);
	}
	
    public static String jsonObjectGetString(JSONObject jsonObject, String name) {
        String s = null;
        try {
            // isNull is true both for a missing key and for an explicit null, so getString runs
            // only when a value exists. A number value comes back as its text.
            if (!jsonObject.isNull(name)) {
                s = jsonObject.getString(name);
            }
        } catch (JSONException e) {
            Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
        }
        return s;
    }

   public static JSONArray jsonObjectGetJSONArray(JSONObject jsonObject, String name){
	   JSONArray array = null;
        	 try {
             // A present value that is not an array raises JSONException, which is logged and
             // returned as null.
             if (!jsonObject.isNull(name)) {
            	 array = jsonObject.getJSONArray(name);
             }
         } catch (JSONException e) {
             Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
         }
        return array;
   }
   
   public static JSONObject jsonObjectGetJSONObject(JSONObject jsonObject, String name){
	   JSONObject object = null;
       	 try {
            // A present value that is not an object is logged and returned as null.
            if (!jsonObject.isNull(name)) {
           	 object = jsonObject.getJSONObject(name);
            }
        } catch (JSONException e) {
            Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
        }
       return object;
  }

}
