/*
 * Base class for Volley requests against service addresses chosen once, when the class loads, from
 * the numeric Const.type_publish value. Subclasses pass a path that is appended to API, supply
 * form parameters, and implement handleResponse to turn the raw reply into their result type.
 * parseNetworkResponse wraps that call so any exception becomes a VolleyError for the error
 * listener, while successful values reach the listener through deliverResponse. The other static
 * fields hold addresses for separate services and are not used by the request logic here.
 */
package com.calsalia.ecloud.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {
    /**
     * Must stay above the static block: static initializers run in textual order, so if it were
     * moved below, it would still be 0 while the block runs and the last branch would be chosen.
     * Integer.valueOf throws if Const.type_publish is not numeric, which makes class loading fail.
     */
    private static int type_publish = Integer.valueOf(Const.type_publish);
    public static String API;
    public static String SERVICE_URL;
    public static String Working_Space;//工作空间
    public static String Customer_System;//客户关系系统
    public static String moments;//工作圈相关页面
    public static String add_moment;//发布工作圈接口
    public static String add_moment_uploadimage;//上传工作圈图片
    public static String moment_getuserrange;//获取工作圈分享范围
    protected static final String TAG = BaseRequest.class.getSimpleName();
    public static String JHYJ_SERVICE_URL;
    public static String DBSP_SERVICE_URL;
    public static String All_SERVICE_URL;
    public static   String AI_GUAN_HUAI_SERVICE_URL;
    public static String testURL;
    public static String PUBLISH_SERVICE_URL;
    public static String publishURL;

    static {
        // Values 3 and 2 select fixed hosts; any other value builds each address from what
        // Const.host returns for the host given.
        if(type_publish==3){
            API = "http://portal.example:10690/FilesService";
            SERVICE_URL = "http://approval.example:39649/moapproval";
            Working_Space = "http://workspace.example:59650/worko/services/WorkoNotice?wsdl";
            Customer_System = "http://crm.example:17427/LHService/services/LHServerWebService?wsdl";
            moments = "http://workspace.example:59650/worko/PAGE_WORK/index.html?VIEWSHOW_NOHEAD";
            add_moment = "http://workspace.example:59650/worko/services/WorkoService?wsdl";
            add_moment_uploadimage = "http://workspace.example:59650/worko/services/ImagesReceive?wsdl";
            moment_getuserrange = "http://workspace.example:59650/worko/services/GetUserRange?wsdl";
        }else if (type_publish==2){
            API = "http://203.0.113.2:10690/FilesService";
            SERVICE_URL = "http://203.0.113.10:8080/lhydsp";
            Working_Space = "http://203.0.113.10:8080/worko/services/WorkoNotice?wsdl";
            Customer_System = "http://crm-test.example:8080/LHService/services/LHServerWebService?wsdl";
            moments = "http://203.0.113.10:8080/worko/PAGE_WORK/index.html?VIEWSHOW_NOHEAD";
            add_moment = "http://203.0.113.10:8080/worko/services/WorkoService?wsdl";
            add_moment_uploadimage = "http://203.0.113.10:8080/worko/services/ImagesReceive?wsdl";
            moment_getuserrange = "http://203.0.113.10:8080/worko/services/GetUserRange?wsdl";
        }else {
            API = "http://" + Const.host("203.0.113.11") + ":10690/FilesService";
            SERVICE_URL = "http://" + Const.host("203.0.113.10") + ":8080/lhydsp";
            Working_Space = "http://" + Const.host("203.0.113.10") + ":8080/worko/services/WorkoNotice?wsdl";
            Customer_System = "http://" + Const.host("crm-test.example") + ":8080/LHService/services/LHServerWebService?wsdl";
            moments = "http://" + Const.host("203.0.113.10") + ":8080/worko/PAGE_WORK/index.html?VIEWSHOW_NOHEAD";
            add_moment = "http://" + Const.host("203.0.113.10") + ":8080/worko/services/WorkoService?wsdl";
            add_moment_uploadimage = "http://" + Const.host("203.0.113.10") + ":8080/worko/services/ImagesReceive?wsdl";
            moment_getuserrange = "http://" + Const.host("203.0.113.10") + ":8080/worko/services/GetUserRange?wsdl";
        }


         // These four are set after the branch because each one appends a service path to
         // whichever SERVICE_URL was chosen, for example SERVICE_URL followed by
         // /services/YjCountService?wsdl.
         JHYJ_SERVICE_URL = SERVICE_URL + "/services/YjCountService?wsdl";
         DBSP_SERVICE_URL = SERVICE_URL + "/services/DbCountService?wsdl";
         All_SERVICE_URL = SERVICE_URL + "/services/AppCountService?wsdl";
         AI_GUAN_HUAI_SERVICE_URL = SERVICE_URL + "/services/AiGuanHuaiCount?wsdl";

        testURL = "http://" + Const.host("203.0.113.10") + ":8080/";
        publishURL = "http://" + Const.host("approval.example") + ":39649/";

    }
    protected Map<String, String> params;
    protected Response.Listener<T> listener;

    public BaseRequest(String url, int method, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The url argument is a path, not a full address: API is prefixed here, and class loading
        // has already set it.
        super(method, API + url, errorListener);
        LogUtil.i("BaseRequest", "request url====>>>" + API + url);
        this.listener = listener;
        // The caller's map is copied into a new one, so later changes to it do not affect this
        // request, and a null map gives an empty parameter set.
        this.params = new HashMap<>();
        if (params != null)
            this.params.putAll(params);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        LogUtil.i(TAG, "response:test:"+ response);

        try {
            T data = handleResponse(response);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from handleResponse, including a JSON parse failure, goes to the error
            // listener instead of escaping the network thread.
            return Response.error(new VolleyError(e));
        }
    }

    protected abstract T handleResponse(NetworkResponse response) throws Exception;

    @Override
    protected void deliverResponse(T response) {
        // listener is called without a check, so it must not be null.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() {
        // Volley form-encodes this map into the body for POST and PUT; a GET does not send it.
        return params;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // The first attempt times out after 30 seconds, and there is one retry; a multiplier of
        // 1.0 raises the retry timeout to 30 + 30 × 1.0 = 60 seconds, so a failing request can
        // take about 90 seconds before the error listener fires.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 1, 1.0f);
        return retryPolicy;
    }

    public interface HaHaErrorListener {
        void onErrorResponse(int errorCode, String message);
    }

}
