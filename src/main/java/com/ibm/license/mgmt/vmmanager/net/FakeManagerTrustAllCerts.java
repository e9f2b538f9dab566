package com.ibm.license.mgmt.vmmanager.net;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Util class, do not allow checking certificate and hostname validation.
 *
 */
public class FakeManagerTrustAllCerts {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = FakeManagerTrustAllCerts.class.getName();

	/**
	 * Set default hostname verifier, which accepts every hostname.
	 */
	public static void setIgnoreHostnameVerifier() {
		HostnameVerifier hv = new HostnameVerifier() {
			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				return true;
			}
		};
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	/**
	 * Set trust manager (so as default), which trust all certificates.
	 * 
	 * @param protocol {@link String} - SSL protocol name to set
	 * @param globalChange {@link Boolean} - if true set is to global SSL context, else set it to local SSL context
	 * 
	 * @throws VmManagerException
	 */
	public static void setIgnoreCertificates(String protocol, boolean globalChange) throws VmManagerException {
		TrustManager[] tm = { new FakeX509TrustManager() };
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance(protocol);
			sslContext.init(null, tm, new SecureRandom());
			// Always use ssl context for this connection
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

			// If flag is set, also set ssl context to whole JVM
			if (globalChange) {
				SSLContext.setDefault(sslContext);
			}
		} catch (NoSuchAlgorithmException e) {
			LT.error(CLASS_NAME, "FakeManagerTrustAllCerts", e);
			throw new VmManagerException("CODVM0000E", e);
		} catch (KeyManagementException e) {
			LT.error(CLASS_NAME, "FakeManagerTrustAllCerts", e);
			throw new VmManagerException("CODVM0000E", e);
		}
	}

	public static class FakeX509TrustManager implements X509TrustManager {

		static final String COPYRIGHT = Copyright.COPYRIGHT;

		private static final String CLASS_NAME = FakeX509TrustManager.class.getName();

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			LT.debug(CLASS_NAME, "checkClientTrusted", "Client has been authenticated by fake trust manager");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			LT.debug(CLASS_NAME, "checkClientTrusted", "Server has been authenticated by fake trust manager");
		}
	}

}
