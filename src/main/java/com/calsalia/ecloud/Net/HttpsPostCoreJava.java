/*
 * Reuses the parent's whole POST flow over HTTPS by replacing open only. A non-https URL fails the
 * cast, and sendPost turns that into null.
 */
package com.calsalia.ecloud.Net;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpsURLConnection发POST（系统默认证书校验）
 */
public class HttpsPostCoreJava extends HttpPostCoreJava {

    public HttpsPostCoreJava() {
    }

    @Override
    protected HttpsURLConnection open(URL url) throws Exception {
        return (HttpsURLConnection) url.openConnection();
    }
}
