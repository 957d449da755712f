/*
 * Makes one SOAP 1.1 call to getWorkoNotice at the Working_Space address, passing the logged-in
 * user's code. It stores whether the count in the reply is above zero as isHaveWorkO in the
 * workSpace preferences. Because it does network I/O, it has to run off the main thread. Any
 * exception, including a reply that is not valid JSON, is logged and leaves the stored flag as it
 * was.
 */
package com.calsalia.ecloud.im.share;

import android.content.Context;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.api.BaseRequest;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 工作圈通知有变化时，向工作空间的WorkoNotice服务查询当前用户是否有新的工作圈内容，
 * 结果存入workSpace中的isHaveWorkO，工作台据此显示工作圈的新内容标记
 */
public class RefreshMoment implements Runnable {
    private static final String NAMESPACE = "http://webservice.workcircle.example";
    private static final String METHOD = "getWorkoNotice";
    private final Context context;

    public RefreshMoment(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            HttpTransportSE ht = new HttpTransportSE(BaseRequest.Working_Space);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject soapObject = new SoapObject(NAMESPACE, METHOD);
            soapObject.addProperty("usercode", ECloudApp.i().getLoginInfo().getUsercode());
            envelope.bodyOut = soapObject;
            // Turns on ksoap2's .NET encoding mode so the request matches the service's style.
            envelope.dotNet = true;
            // The SOAP action is the namespace and the method name joined with no separator.
            ht.call(NAMESPACE + METHOD, envelope);
            Object response = envelope.getResponse();
            // With no reply body the flag keeps its previous value.
            if (response == null) {
                return;
            }
            // 返回 {"status":"0","data":新内容条数}
            JSONObject result = new JSONObject(response.toString());
            // Any other status leaves the flag unchanged; with status 0, data 3 stores true and
            // data 0 stores false.
            if ("0".equals(result.getString("status"))) {
                context.getSharedPreferences("workSpace", Context.MODE_PRIVATE).edit()
                        .putBoolean("isHaveWorkO", result.getInt("data") > 0).commit();
            }
        } catch (Exception e) {
            Log.e(ECloudApp.LOG_TAG, "RefreshMoment: " + e.toString());
        }
    }
}
