package com.velsarex.VelsaRexSDK;

import android.os.SystemClock;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request as the SDK sees it: the acceleration mode chosen for it, its event log, and the
 * object id that ties it to the connection it goes out on. mode is 1 (through the local proxy)
 * while acceleration is on and the request may be accelerated, else 0 (direct).
 */
final class TPCFHttp {
	private static final AtomicInteger nextOid = new AtomicInteger(1);

	final URL originalUrl;
	final URL connectionUrl;
	/** Where the URL-rewrite mode (2) sends the request; no mode here sets it. */
	URL accelerateUrl;
	final String urlString;
	final boolean isHttps;
	/** False keeps the request direct; null or true let the SDK's state decide. */
	final Boolean accelerate;
	int mode;
	final TPEventLog eventLog = new TPEventLog();

	private final int oid = nextOid.getAndIncrement();
	private int localPort = -1;
	private boolean finished;

	/** stack: 1 for the OkHttp interceptor, 0 for URL connections; both are accelerated alike. */
	TPCFHttp(URL url, int stack, Boolean accelerate) {
		originalUrl = url;
		connectionUrl = url;
		urlString = url.toString();
		isHttps = "https".equalsIgnoreCase(url.getProtocol());
		this.accelerate = accelerate;
		eventLog.startTime = SystemClock.elapsedRealtime();
		eventLog.url = urlString;
		VelsaRexSDKPvt.refresh();
		if (Boolean.FALSE.equals(accelerate)) {
			mode = 0;
		} else if (!TPControlChannelStateMachine.getInstance().isReady()) {
			mode = 0;
			eventLog.reason = "sdk-not-ready";
		} else {
			mode = 1;
		}
		eventLog.accelerationState = mode == 1 ? 1 : 0;
	}

	boolean shouldAccelerate() {
		return mode != 0;
	}

	int getOid() {
		return oid;
	}

	/** The connection id the network interceptor reported (its local port). */
	void setConnectionId(int connectionId) {
		localPort = connectionId;
	}

	/** The local port of a URL connection; reported here, as no interceptor saw it. */
	void setLocalPort(int port) {
		localPort = port;
		if (mode == 1) VelsaRexSDKPvt.reportConnection(port, oid, true);
	}

	void completeEventLog() {
		if (eventLog.endTime == 0) eventLog.endTime = SystemClock.elapsedRealtime();
		eventLog.connectionId = localPort;
		eventLog.accelerationState = mode == 1 ? 1 : 0;
	}

	/** The request is over: an accelerated one is marked ended on its connection, once. */
	synchronized void finish() {
		if (finished) return;
		finished = true;
		if (mode == 1 && localPort != -1) VelsaRexSDKPvt.reportConnection(localPort, oid, false);
	}

	static URL uriToUrl(URI uri) {
		try {
			return uri.toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
