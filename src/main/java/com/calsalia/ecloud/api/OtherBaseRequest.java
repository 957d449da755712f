/*
 * Base for Volley POST requests that send a raw string body to a full address given by the caller,
 * unlike BaseRequest, which prefixes a path. Subclasses implement handleResponse, and any
 * exception it throws becomes a Volley error through parseNetworkResponse; parseResponse offers a
 * JSON-to-object helper that turns server errors into a toast and a null result.
 */
package com.calsalia.ecloud.api;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class OtherBaseRequest<T> extends Request<T> {
    private static int type_publish = Integer.valueOf(Const.type_publish);
    public static String API;
    protected static final String TAG = BaseRequest.class.getSimpleName();
    public static String MEDAL_DESC_URL;

    static {
        // Picks the medal service root from Const.type_publish with the same three-way rule as
        // BaseRequest; MEDAL_DESC_URL is a format string whose %s takes a usercode.
        if (type_publish == 3) {
            API = "http://medals.example:37450/";
        } else if (type_publish == 2) {
            API = "http://203.0.113.10:8090/";
        } else {
            API = "http://" + Const.host("203.0.113.10") + ":8090/";
        }

        MEDAL_DESC_URL = API + "medal/showUserMedals?usercode=%s";
    }

    public OtherBaseRequest(String url, String params,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The url is used as given and the method is always POST; API is not prefixed.
        super(Method.POST, url, errorListener);
        LogUtil.i("OtherBaseRequest", "request url====>>>" + url);
        this.listener = listener;
        this.params = params;

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        LogUtil.i(TAG, "response:test:" + response);
        try {
            T data = handleResponse(response);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    protected String params;
    protected Response.Listener<T> listener;

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Uses the platform default charset, which is UTF-8 on Android, matching the declared
        // Content-Type; params must not be null when Volley asks for the body.
        return params.getBytes();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Same policy as BaseRequest: a 30-second first attempt, then one retry at 60 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 1, 1.0f);
        return retryPolicy;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/json");
        params.put("Content-Type", "application/json; charset=UTF-8");

        return params;
    }

    /**
     * Returns null unless the reply has code 0 and a data array: a nonzero code shows the server's
     * message in a toast, and any parse failure is printed and swallowed, so callers must handle
     * null. On success Gson maps the whole reply, not only data, onto clas.
     */
    protected T parseResponse(NetworkResponse response, Class<T> clas) {
        T t = null;
        try {
            String jsonStr = new String(response.data, "UTF-8");
            JSONObject res = new JSONObject(jsonStr);
            int code = res.getInt("code");
            if (code != 0) {
                String ms = res.getString("message");
                Toast.makeText(ECloudApp.i(), "" + ms, Toast.LENGTH_SHORT).show();
            } else {
                // throws when "data" is missing or not an array
                res.getJSONArray("data");

                Gson gson = new Gson();
                t = gson.fromJson(jsonStr, clas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    protected abstract T handleResponse(NetworkResponse response) throws Exception;

}
