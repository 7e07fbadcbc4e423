/*
 * Looks like an OkHttpClient, but installs a TPApplicationInterceptor on itself that is given a
 * second, inner client. The inner client carries the SDK proxy and a TPNetworkInterceptor.
 * Redirect and cache setters are applied to both clients, and EventHandler re-reads the proxy when
 * the SDK signals a change.
 */
package com.velsarex.VelsaRexSDK;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;

public class TPOkHttpClient extends OkHttpClient {
	
	private final TPApplicationInterceptor applicationInterceptor;
	/**
	 * Only this inner client gets the proxy and the network interceptor; the outer client keeps
	 * its defaults.
	 */
	final OkHttpClient delegate = new OkHttpClient();
	
	/**
	 * Listener for updates from VelsaRexSDKPvt
	 *
	 * Updates internal OkHttpClient's proxy
	 */
	class EventHandler implements TPSDKEventHandler {
		final TPOkHttpClient owner;
		 EventHandler(TPOkHttpClient owner) {
			this.owner = owner;
		}
		@Override
		public void onEvent(long threadId, int event) {
			// Only events from the SDK thread id are handled, and only events 0 and 1 refresh the
			// proxy.
			if (threadId == VelsaRexSDKPvt.sdkThreadId) {
				switch (event) {
				case 0:
				case 1:
					owner.delegate.setProxy(VelsaRexSDKPvt.getProxy());
					break;
				default:
					break;
    			}		
			}
		}
	}

	public TPOkHttpClient() {
		super();
		VelsaRexSDKPvt.addEventHandler(new EventHandler(this));
       	delegate.setProxy(VelsaRexSDKPvt.getProxy());
        delegate.networkInterceptors().add(new TPNetworkInterceptor());
		applicationInterceptor = new TPApplicationInterceptor(delegate);
		super.interceptors().add(applicationInterceptor);
	}

	@Override
	public final OkHttpClient setCache(Cache cache) {
		// TPCache is initialised only when it holds no caches yet.
		if (TPCache.caches.isEmpty()) {
			TPCache.init();
		}
		applicationInterceptor.setCache(cache);
		delegate.setCache(cache);
		return super.setCache(cache);
	}

	@Override
	public final OkHttpClient setCookieHandler(CookieHandler cookieHandler) {
		// The given handler becomes the process-wide default, and this client is given
		// TPCookieManager's default instead. The inner client is not changed.
		CookieHandler.setDefault(cookieHandler);
		TPCookieManager.install();
		super.setCookieHandler(TPCookieManager.getDefault());
		return this;
	}

	@Override
	public void setFollowRedirects(boolean followRedirects) {
		delegate.setFollowRedirects(followRedirects);
		super.setFollowRedirects(followRedirects);
	}

	@Override
	public OkHttpClient setFollowSslRedirects(boolean followProtocolRedirects) {
		delegate.setFollowSslRedirects(followProtocolRedirects);
		return super.setFollowSslRedirects(followProtocolRedirects);
	}
}
