/*
 * Sends a one-shot sign-in on its own thread, but only while the device is on one of two fixed
 * Wi-Fi networks. run checks the SSID through getConnectWifiSsid first. It then posts the saved
 * token, the login name and the place from the app's current location as form parameters. Any
 * exception while building or sending is printed and logged as a failed sign-in rather than
 * thrown.
 */
package com.calsalia.ecloud.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.LogUtil;
import com.calsalia.ecloud.utils.StringUtils;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

public class UserSignThread extends Thread {

	private Context mContext;
	public UserSignThread(Context context){
		mContext = context;
	}
	@Override
	public void run() {
		// Returning here means nothing is sent and nothing is logged when the device is off the
		// allowed networks.
		boolean connect = getConnectWifiSsid();
		if (!connect)
			return;
		try {
			String url = Const.user_sign_url;
			PostMethod postMethod = new PostMethod(url);
			
			ECloudApp app = ECloudApp.i();
			SharedPreferences msp = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
			// A missing token is sent as an empty string; the request still goes out.
			String token = msp.getString("token", "");
			String locationStr = null;
			postMethod.addParameter("token", token);
			postMethod.addParameter("usercode", app.getLoginInfo().getLoginName());
			// currentLocation is parsed as a JSON object whose location field gives the place;
			// without it the place parameter takes whatever repNull returns for null.
			if(app.currentLocation!=null){
				JSONObject json = new JSONObject(app.currentLocation);
				locationStr =  json.getString("location");
				locationStr = new String(locationStr.getBytes(), "utf-8");
			}
			postMethod.addParameter("place", StringUtils.repNull(locationStr));
			postMethod.getParams().setParameter(
					HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");
			HttpClient client = new HttpClient();

			HttpConnectionManagerParams managerParams = client
					.getHttpConnectionManager().getParams();
			// The connection attempt fails after 30 seconds, and a read fails after 2 minutes
			// without data, ending in the catch below.
			int connectionTimeout = 30 * 1000;
			managerParams.setConnectionTimeout(connectionTimeout);
		
			int soTimeout = 2 * 60 * 1000;
			managerParams.setSoTimeout(soTimeout);
			// The finally returns the connection even when executeMethod throws; a body is read
			// only for a 200 reply, and only for the debug log.
			try {
			int statusCode = client.executeMethod(postMethod);
			if (statusCode == HttpStatus.SC_OK) {
				String responseBody = postMethod.getResponseBodyAsString();
				LogUtil.d(UserSignThread.class.getSimpleName(), responseBody);
			}

			} finally {
				postMethod.releaseConnection();
			}

		} catch (Exception e) {
			e.printStackTrace();
			DBLog.writeLoseMesage("签到失败!!!");
		}

	}
	/**
	 * @return true -指定账号与设置的账号匹配
	 */
	private boolean getConnectWifiSsid() {
		// getSSID gives the name wrapped in double quotes, which is why the compared constants
		// include them.
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		String wifiId = wifiInfo.getSSID();
		if("\"Gwireless\"".equals(wifiId) || "\"LFWF\"".equals(wifiId)){
			return true;
		}
		return false;
	}

}
