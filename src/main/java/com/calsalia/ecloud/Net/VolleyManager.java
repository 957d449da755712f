/*
 * Wraps one process-wide Volley queue. post sends form parameters and volley_get sends a plain
 * GET, and both report through CommonCallback. A successful response reaches onSuccess as the raw
 * string. Volley errors and exceptions thrown inside onSuccess both reach onError, and its flag
 * tells the two apart.
 */
package com.calsalia.ecloud.Net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Volley请求管理：POST表单与GET，结果交给CommonCallback
 */
public class VolleyManager {
    private static VolleyManager instance;
    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        // Uses the application context so the singleton keeps no Activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The first caller's context builds the queue and later contexts are ignored. synchronized
     * keeps two threads from creating two queues.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public void post(String url, final Map<String, String> params, CommonCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener(callback),
                errorListener(callback)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        requestQueue.add(request);
    }

    public void volley_get(String url, CommonCallback callback) {
        requestQueue.add(new StringRequest(Request.Method.GET, url, listener(callback), errorListener(callback)));
    }

    private static Response.Listener<String> listener(final CommonCallback callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is passed both as the result object and as the raw string; nothing
                    // is parsed here.
                    callback.onSuccess(response, response);
                } catch (Exception e) {
                    // true tells the callback that the exception came from its own onSuccess and
                    // not from the network.
                    callback.onError(e, true);
                }
            }
        };
    }

    private static Response.ErrorListener errorListener(final CommonCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error, false);
            }
        };
    }
}
