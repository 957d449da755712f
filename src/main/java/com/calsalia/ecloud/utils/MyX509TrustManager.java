/*
 * Trust decisions for client and server certificate chains are delegated to the platform's default
 * X509 trust manager, which throws CertificateException to reject a chain. Each check first walks
 * the chain through print. It then looks up the default manager afresh through a new
 * TrustManagerFactory.
 */
package com.calsalia.ecloud.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MyX509TrustManager implements X509TrustManager{

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if(chain != null){
			for(int k=0; k<chain.length; k++){
				X509Certificate cer = chain[k];
				print(cer);
			}
		}
		// The default manager decides, and its CertificateException propagates unchanged to the
		// caller.
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		if(chain != null){
			for(int k=0; k<chain.length; k++){
				X509Certificate cer = chain[k];
				print(cer);
			}
		}

		boolean isOK = false;
		for(X509Certificate x509Certificate : chain){
			Principal principal = x509Certificate.getSubjectDN();
			if(principal != null && principal.getName().indexOf("www.oschina.net") != -1){
				isOK = true;
				break;
			}
		}
		// As in the client case, this delegated check decides, and its exception propagates.
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	// 系统默认的证书校验
	private X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Wrapping keeps failures within the CertificateException that the interface methods
			// declare.
			throw new CertificateException(e);
		}
		// Reached only if the factory offers no X509TrustManager.
		throw new CertificateException("No default X509TrustManager");
	}

	private void print(X509Certificate cer) {
		cer.getVersion();
		cer.getSigAlgName();
		cer.getType();
		cer.getPublicKey().getAlgorithm();
		cer.getSerialNumber();
		Principal p = cer.getIssuerDN();
		p.getName();
	}
}
