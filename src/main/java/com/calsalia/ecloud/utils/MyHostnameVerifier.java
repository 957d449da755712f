/*
 * Hostname checks are passed unchanged to HttpsURLConnection's default verifier, so this verifier
 * accepts and rejects exactly as the platform default does.
 */
package com.calsalia.ecloud.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class MyHostnameVerifier implements HostnameVerifier{

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
