package com.velsarex.VelsaRexSDK;

import com.velsarex.VelsaRexSDK.Utils.TPSdkEventDispatcher;
import com.velsarex.VelsaRexSDK.localProxy.ProxyDaemon;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Core of the SDK. It follows the accelerator setting, the system property velsarex.accelerator
 * ("host:port" of the acceleration server). Unset, as by default, the SDK stays off: getProxy() is
 * null and every request goes straight to its own server. Once set, the SDK's thread starts the
 * local proxy on the loopback (one per process), opens the control channel to the accelerator and
 * sends event 0, after which clients send their requests through the local proxy. When the
 * setting is removed, acceleration stops at the next request (event 1).
 */
public final class VelsaRexSDKPvt {
	public static final String ACCELERATOR_PROPERTY = "velsarex.accelerator";
	private static final String TAG = "VelsaRexSDK";

	/** The thread the SDK's events come from. */
	static volatile long sdkThreadId = -1;

	private static final List<TPSDKEventHandler> handlers = new CopyOnWriteArrayList<TPSDKEventHandler>();
	private static final ExecutorService sdkThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "VelsaRexSDK");
		thread.setDaemon(true);
		sdkThreadId = thread.getId();
		return thread;
	});

	/** The setting last acted on; null while acceleration is off. */
	private static String accelerator;
	private static volatile ProxyDaemon daemon;
	private static volatile Proxy proxy;

	private VelsaRexSDKPvt() {
	}

	static void addEventHandler(TPSDKEventHandler handler) {
		handlers.add(handler);
		refresh();
	}

	/** The local proxy while acceleration is on, else null. */
	static Proxy getProxy() {
		return proxy;
	}

	/**
	 * Reads the setting and acts on a change. Turning off takes effect at once (the request that
	 * noticed goes direct); turning on happens on the SDK's thread.
	 */
	static synchronized void refresh() {
		String setting = System.getProperty(ACCELERATOR_PROPERTY);
		if (setting != null && setting.trim().isEmpty()) setting = null;
		if (setting == null ? accelerator == null : setting.equals(accelerator)) return;
		accelerator = setting;
		if (setting == null) {
			TPControlChannelStateMachine.getInstance().close();
			if (proxy != null) {
				proxy = null;
				sdkThread.execute(() -> dispatch(1));
			}
		}
		final String target = setting;
		sdkThread.execute(() -> apply(target));
	}

	/** On the SDK's thread; a change made after this task was queued wins. */
	private static void apply(String target) {
		synchronized (VelsaRexSDKPvt.class) {
			if (target == null ? accelerator != null : !target.equals(accelerator)) return;
		}
		if (target == null) {
			stop();
			return;
		}
		try {
			int colon = target.lastIndexOf(':');
			InetSocketAddress address = new InetSocketAddress(target.substring(0, colon).trim(),
					Integer.parseInt(target.substring(colon + 1).trim()));
			if (daemon == null || daemon.httpProxy == null) daemon = new ProxyDaemon();
			TPControlChannelStateMachine machine = TPControlChannelStateMachine.getInstance();
			machine.open(address);
			proxy = daemon.httpProxy;
			dispatch(0);
			machine.setReady();
			TPLog.LOG10.info(TAG, "acceleration on: local proxy " + proxy + ", accelerator " + target);
		} catch (Exception e) {
			TPLog.LOG10.error(TAG, "acceleration not started (" + ACCELERATOR_PROPERTY + "=" + target + "): " + e);
			handleError();
		}
	}

	private static void stop() {
		TPControlChannelStateMachine.getInstance().close();
		if (proxy != null) {
			proxy = null;
			dispatch(1);
		}
	}

	private static void dispatch(int event) {
		TPSdkEventDispatcher.dispatch(sdkThreadId, event, handlers);
	}

	/**
	 * Ties an accelerated request (its object id) to the local port of the connection it went out
	 * on, at its start and at its end, so the local proxy can mark the object on its stream.
	 */
	static void reportConnection(int localPort, int requestId, boolean started) {
		ProxyDaemon d = daemon;
		if (d != null && proxy != null) d.markObject(localPort, requestId, started);
	}

	/** An error inside the SDK turns acceleration off until the setting changes. */
	static void handleError() {
		TPLog.LOG10.warn(TAG, "SDK error: requests go direct");
		TPControlChannelStateMachine.getInstance().close();
		sdkThread.execute(VelsaRexSDKPvt::stop);
	}
}
