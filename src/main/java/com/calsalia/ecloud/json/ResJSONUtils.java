/*
 * Accessors over org.json types that return a default instead of throwing. Each takes an array
 * index or object key and returns the value when it is present and readable. Otherwise it returns
 * null for objects and strings, or 0 or 0.0 for numbers. Most failures are logged;
 * getJsonObjectBystr drops them silently.
 */
package com.calsalia.ecloud.json;

import android.util.Log;

import com.calsalia.ecloud.ECloudApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * *JSON 类*<br>
 * <p>
 * 提供json格式数据的数据
 * 
 * <p/>
 */

public class ResJSONUtils {

    public static JSONObject getJsonObject(JSONArray jsonarray, int index) {
        JSONObject jsonObject = null;
        // A negative index is skipped here. An index past the end throws JSONException, which is
        // logged, so both cases give null.
        if (jsonarray != null && index >= 0) {
            try {
                jsonObject = jsonarray.getJSONObject(index);
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    public static String getJsonArrayToString(JSONArray jsonarray, int index) {
        String str = null;
        if (jsonarray != null && index >= 0) {
            try {
                // The element at index must be a String. The cast throws ClassCastException, which
                // is not caught here, when it holds a number or object.
                str = (String) jsonarray.get(index);
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return str;
    }

    public static JSONArray getJsonArray(String str) {
        JSONArray array = null;
        try {
            // Empty text gives null. Any exception while parsing is logged and also gives null.
            if (!"".equals(str)) {
                array = new JSONArray(str);
            }
        } catch (Exception e) {
            Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
        }
        return array;
    }

    public static JSONObject getJsonObjectBystr(String str) {
        JSONObject jsonobj = null;
        // Unlike getJsonArray, failures here are not logged: null, empty or malformed text all
        // just return null.
        if (str != null) {
            try {
                if (!"".equals(str)) {
                    jsonobj = new JSONObject(str);
                }
            } catch (Exception e) {
            }
        }
        return jsonobj;
    }

    public static JSONObject getJsonObjectBykey(JSONObject obj, String key) {
        JSONObject jsonObject = null;
        // Both obj and key are null-checked. An empty key returns null without a lookup.
        if (obj != null && key != null) {
            try {
                if (!"".equals(key)) {
                    jsonObject = obj.getJSONObject(key);
                }
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    public static JSONArray getJsonArrayByKey(JSONObject obj, String key) {
        JSONArray jsonarray = null;
        if (obj != null) {
            try {
                // Only obj is null-checked here. An empty key returns null without a lookup.
                if (!"".equals(key)) {
                    jsonarray = obj.getJSONArray(key);
                }
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return jsonarray;
    }

    public static String getJsonStringByKey(JSONObject obj, String key) {
        String str = null;
        if (obj != null) {
            try {
                if (!"".equals(key)) {
                    // getString converts non-string values to text, so a stored 5 comes back as
                    // "5".
                    str = obj.getString(key);
                }
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return str;
    }

    public static int getJsonIntBykey(JSONObject obj, String key) {
        // A missing key, a wrong type and a stored 0 all return 0, so callers cannot tell them
        // apart.
        int jint = 0;
        if (obj != null) {
            try {
                if (!"".equals(key)) {
                    // A stored 7.9 is truncated to 7.
                    jint = obj.getInt(key);
                }
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return jint;
    }

    public static double getJsonDoubleByKey(JSONObject obj, String key) {
        // A failed read and a stored 0.0 both return 0.0.
        double jdouble = 0.0;
        if (obj != null) {
            try {
                if (!"".equals(key)) {
                    jdouble = obj.getDouble(key);
                }
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return jdouble;
    }

    public static long getJsonLongByKey(JSONObject obj, String key) {
        // A missing key, a wrong type and a stored 0 all return 0 here as well.
        long jlong = 0;
        if (obj != null) {
            try {
                if (!"".equals(key)) {
                    jlong = obj.getLong(key);
                }
            } catch (JSONException e) {
                Log.e(ECloudApp.LOG_TAG, e.getMessage(), e);
            }
        }
        return jlong;
    }

}
