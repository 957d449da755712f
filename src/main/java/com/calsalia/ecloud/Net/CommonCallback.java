package com.calsalia.ecloud.Net;

/**
 * VolleyManager请求的回调
 */
public interface CommonCallback {
    /**
     * @param result 返回结果
     * @param json 返回的原始字符串
     */
    void onSuccess(Object result, String json);

    /**
     * @param exp 异常
     * @param isOnCallback 是否在onSuccess回调中抛出
     */
    void onError(Throwable exp, boolean isOnCallback);
}
