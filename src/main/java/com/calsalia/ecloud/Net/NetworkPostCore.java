/*
 * Chooses the transport by scheme: addresses starting with "https:" go to the HttpsPostCoreJava
 * instance and all others go to HttpPostCoreJava, with arguments and result passed through
 * unchanged.
 */
package com.calsalia.ecloud.Net;

public class NetworkPostCore {
    HttpsPostCoreJava https = new HttpsPostCoreJava();
    HttpPostCoreJava http = new HttpPostCoreJava();

    public NetworkPostCore() {
    }

    public String sendPost(String url, byte[] requestContent, int timeoutMs, String contentType) {
        return url.startsWith("https:")?this.https.sendPost(url, requestContent, timeoutMs, contentType):this.http.sendPost(url, requestContent, timeoutMs, contentType);
    }
}
