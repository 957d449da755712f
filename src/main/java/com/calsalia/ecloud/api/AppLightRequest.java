/*
 * Fetches a user's application list with a Volley GET and turns the JSON array reply into AppModel
 * objects. newInstance builds a relative /appuser query that BaseRequest prefixes with its API
 * address. handleResponse does the parsing and, as a side effect, stores one app's status value in
 * shared preferences.
 */
package com.calsalia.ecloud.api;

import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.AppModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLightRequest extends BaseRequest<ArrayList<AppModel>> {

    public static AppLightRequest newInstance(int userId, Response.Listener<ArrayList<AppModel>> listener
            , Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        //请求方法
        int method = Request.Method.GET;
        StringBuilder url = new StringBuilder();
        String usercode = "demo_user";
        String compid = "5";
        String logintype = "1";
        // For userId 7 this gives /appuser?userid=7&usercode=demo_user&compid=5&logintype=1; the
        // params map stays empty because this GET carries everything in the query.
        url.append("/appuser?").append("userid=").append(userId).append("&")
                .append("usercode=").append(usercode).append("&").append("compid=").append(compid)
                .append("&").append("logintype=").append(logintype);

        AppLightRequest request = new AppLightRequest(url.toString(), method,
                params, listener, errorListener);

        return request;
    }

    AppLightRequest(String url, int method, Map<String, String> params,
                    Response.Listener<ArrayList<AppModel>> listener, Response.ErrorListener errorListener) {
        super(url, method, params, listener, errorListener);
    }

    @Override
    protected ArrayList<AppModel> handleResponse(NetworkResponse response) throws Exception {
        ArrayList<AppModel> appModels = new ArrayList<>();

        // Every element must have each key read below: getString and getInt throw on a missing or
        // mistyped field, and BaseRequest turns that into an error for the whole list, not a
        // skipped entry.
        String jsonStr = new String(response.data, "UTF-8");
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            AppModel app = new AppModel();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            app.setAppUrl(jsonObject.getString("apphomepage"));
            app.setAppid(String.valueOf(jsonObject.getInt("appid")));
            app.setAppName(jsonObject.getString("appname"));
            app.setAppLogoUrl(jsonObject.getString("logopath"));
            app.setAppOrder(jsonObject.getInt("sort"));
            app.setTotal(jsonObject.getInt("total"));
            app.setAppUpdateTime(jsonObject.getString("updatetime"));
            app.setAppAuthtype(jsonObject.getInt("updatetpe"));
            app.setUserId(String.valueOf(jsonObject.getInt("userid")));
            // The app is added before the flag check, so the matching entry still appears in the
            // returned list.
            appModels.add(app);


            // app 103 carries the ad page visibility flag
            boolean isAdPage = app.getAppid().equals(Const.FILE_HELPER_ID);
            if(isAdPage){
                int isAdPageShow = jsonObject.getInt("status");
                // commit writes synchronously on this parse thread, storing the status in the
                // preference file named by the packagename string resource.
                SharedPreferences settings = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);
                settings.edit().putInt("isAdPageShow",isAdPageShow).commit();
            }

        }

        return appModels;
    }
}
