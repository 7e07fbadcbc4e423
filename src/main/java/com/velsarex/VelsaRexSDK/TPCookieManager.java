package com.velsarex.VelsaRexSDK;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cookies of the SDK's requests: the process-wide CookieHandler the app set, as it stood when
 * install() ran (TPOkHttpClient.setCookieHandler), serves both the OkHttp client and the URL
 * connections the SDK opens.
 */
final class TPCookieManager {
	private static AppCookies installed;

	private TPCookieManager() {
	}

	static synchronized void install() {
		installed = new AppCookies(CookieHandler.getDefault());
	}

	static synchronized CookieHandler getDefault() {
		return installed;
	}

	/** A direct URL connection reads the process-wide handler: it is the app's for the request. */
	static synchronized void prepareRequest() {
		if (installed != null && installed.app != null) CookieHandler.setDefault(installed.app);
	}

	/** The direct URL connection has stored the response's cookies in that handler itself. */
	static void processResponse() {
	}

	private static final class AppCookies extends CookieHandler {
		final CookieHandler app;

		AppCookies(CookieHandler app) {
			this.app = app;
		}

		@Override
		public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
			return app != null ? app.get(uri, requestHeaders) : Collections.<String, List<String>>emptyMap();
		}

		@Override
		public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
			if (app != null) app.put(uri, responseHeaders);
		}
	}
}
