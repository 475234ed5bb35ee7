// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): h = the https settings
 * (AsyncSSLSocketMiddleware). a(SSLContext) = setSSLContext, a(TrustManager[]) =
 * setTrustManagers, a(HostnameVerifier) = setHostnameVerifier. Unset, the platform defaults apply.
 */
public final class h {
	private SSLContext context;
	private TrustManager[] trustManagers;
	private HostnameVerifier hostnameVerifier;

	h() {
	}

	public synchronized void a(SSLContext context) {
		this.context = context;
	}

	public synchronized void a(TrustManager[] trustManagers) {
		this.trustManagers = trustManagers;
	}

	public synchronized void a(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	synchronized SSLContext context() throws GeneralSecurityException {
		if (context != null)
			return context;
		if (trustManagers != null) {
			SSLContext made = SSLContext.getInstance("TLS");
			made.init(null, trustManagers, null);
			return made;
		}
		return SSLContext.getDefault();
	}

	/** Null when unset. */
	synchronized HostnameVerifier hostnameVerifier() {
		return hostnameVerifier;
	}
}
