// Stand-in for WeChat's SDK IWXAPI: the app's link to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
