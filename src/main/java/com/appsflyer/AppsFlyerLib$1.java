/*
 * Callback that copies received install data into a shared attribution map, then hands the map on
 * to AppsFlyerLib. Before that it saves the map as JSON under "deeplinkAttribution", but only
 * while the weakly held context is still alive. On error it saves the map and forwards the message
 * only when AppsFlyerLib.o_2 is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.b {
	
	private AppsFlyerLib c;
	private Map a;
	private WeakReference b;
	
	AppsFlyerLib$1(AppsFlyerLib appsFlyerLib, Map attributionData, WeakReference contextRef) {
		this.c = appsFlyerLib;
		this.a = attributionData;
		this.b = contextRef;
	}
	
	@Override
	public final void a(Map<String, String> installData) {
		for (String attributionKey : installData.keySet()) {
			this.a.put(attributionKey, installData.get(attributionKey));
		}
		this.b(this.a);
		AppsFlyerLib.a(this.a);
	}

	@Override
	public final void a(String errorMessage) {
		if (AppsFlyerLib.o_2 != null) {
			b(this.a);
			AppsFlyerLib.o_2.b(errorMessage);
		}
	}
	
	
	private void b(Map<String, String> data) {
		// If the context has already been collected, nothing is written and the callers carry on.
		if (this.b.get() != null) {
			JSONObject attribution = new JSONObject(data);
			AppsFlyerLib.access$5200((Context) this.b.get(), "deeplinkAttribution", attribution.toString());
		}
	}
}
