package com.velsarex.VelsaRexSDK;

import android.os.SystemClock;

/**
 * What the SDK records about one request flow. Submitted once when the flow ends: written to the
 * SDK's log and reported to the accelerator as an OOB record while acceleration is on.
 * responseSource: 1 network, 2 cache, 3 revalidated cache, 4 network replacing a cached copy.
 */
final class TPEventLog {
	private static final String TAG = "TPEventLog";

	long startTime;
	long endTime;
	int duration;
	int responseCodeTime;
	int headersTime;
	String url;
	String method;
	int statusCode;
	int responseCode;
	String contentType;
	short gzipped;
	int responseSource;
	String reason;
	String httpStack;
	String connectionApi;
	int connectionId = -1;
	int accelerationState;
	int flowStatus;
	String flowId;
	int bytesReceived;
	String status;
	String statusDetail;
	String errorMessage;
	/** The failed accelerated attempt this direct retry replaces. */
	TPEventLog previousLog;
	/** The flow that redirected to this one. */
	TPEventLog parent;

	private long firstByteTime;
	private boolean submitted;

	void setMethod(String method) {
		this.method = method;
	}

	void setFlowId(String flowId) {
		if (flowId != null) this.flowId = flowId;
	}

	/** One read of count bytes, -1 at the end of the body. */
	void onRead(int count) {
		if (count > 0 && firstByteTime == 0) firstByteTime = SystemClock.elapsedRealtime();
	}

	/** The flow ends here (a redirect or an error body). */
	void finish() {
		endTime = SystemClock.elapsedRealtime();
		submit();
	}

	synchronized void submit() {
		if (submitted) return;
		submitted = true;
		if (previousLog != null) previousLog.submit();
		if (TPLog.LOG13.isEnabled(TAG)) TPLog.LOG13.d(TAG, toString());
		int code = statusCode != 0 ? statusCode : responseCode;
		TPControlChannelStateMachine.getInstance().oobManager.report(responseSource, code, connectionId, startTime);
	}

	@Override
	public String toString() {
		return method + " " + url + " -> " + (statusCode != 0 ? statusCode : responseCode) + " " + status
				+ ", " + bytesReceived + " bytes in " + duration + " ms"
				+ (firstByteTime != 0 ? " (first byte at " + (firstByteTime - startTime) + " ms)" : "")
				+ ", source " + responseSource + ", accelerated " + accelerationState
				+ (reason != null ? ", " + reason : "") + (statusDetail != null ? ", " + statusDetail : "")
				+ (errorMessage != null ? ", error " + errorMessage : "")
				+ (flowId != null ? ", flow " + flowId : "") + (httpStack != null ? ", " + httpStack : "")
				+ (connectionApi != null ? ", " + connectionApi : "");
	}
}
