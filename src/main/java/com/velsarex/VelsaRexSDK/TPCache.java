package com.velsarex.VelsaRexSDK;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL-rewrite mode's map from a request's own URL to the accelerated URL its response is
 * cached under. Empty until init(), which the first cache set on a TPOkHttpClient calls; holds
 * the 256 most recently used mappings.
 */
final class TPCache {
	private static final int MAX_ENTRIES = 256;

	static volatile Map<String, String> caches = Collections.emptyMap();

	private TPCache() {
	}

	static synchronized void init() {
		caches = Collections.synchronizedMap(new LinkedHashMap<String, String>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
				return size() > MAX_ENTRIES;
			}
		});
	}

	static String get(String url) {
		return caches.get(url);
	}

	static void put(String url, String acceleratedUrl) {
		caches.put(url, acceleratedUrl);
	}

	static void remove(String url) {
		caches.remove(url);
	}
}
