package com.velsarex.VelsaRexSDK;

/**
 * Receives the SDK's events: 0 when acceleration starts (the local proxy is up), 1 when it stops.
 * threadId is the thread the event comes from; the SDK's own events carry
 * VelsaRexSDKPvt.sdkThreadId.
 */
public interface TPSDKEventHandler {
	void onEvent(long threadId, int event);
}
