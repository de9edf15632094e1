package SourceFile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens connections for the update check and the download.
 */
public final class Network {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Network() {
	}

	/**
	 * Opens the connection with time-outs; HTTPS uses CertificateHostnameVerifier. With post the
	 * request is a POST with output, otherwise a plain GET.
	 */
	public static URLConnection openConnection(URL url, boolean post) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(new CertificateHostnameVerifier());
		}
		if (post && connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).setRequestMethod("POST");
			connection.setDoOutput(true);
		}
		return connection;
	}

	/** Whether a proxy is configured for Java. */
	public static boolean isProxyEnabled() {
		return System.getProperty("http.proxyHost") != null || System.getProperty("https.proxyHost") != null
				|| Boolean.getBoolean("java.net.useSystemProxies");
	}
}
