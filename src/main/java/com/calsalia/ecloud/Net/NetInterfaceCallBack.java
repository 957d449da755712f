package com.calsalia.ecloud.Net;

public interface NetInterfaceCallBack {
    /**
     * 网络请求结束回调
     * @param what 网络请求代号
     */
    void onNetFinished(String what);
    /**
     * 网络请求结果回调
     * @param what 网络请求代号
     * @param responseString 请求返回的结果
     */
    void onNetResult(String what,String responseString);
    /**
     * 网络请求失败回调
     * @param what 网络请求代号
     * @param exp
     * @param isOnCallback
     */
    void onNetError(String what,Throwable exp, boolean isOnCallback);
}
