package com.velsarex.VelsaRexSDK;

import android.util.SparseArray;

/**
 * One acceleration strategy of a context report, kept as the accelerator sent it; the default
 * strategy has no settings.
 */
class XcpMsgStrategy {
	final SparseArray<Object> settings;

	XcpMsgStrategy(SparseArray<Object> settings) {
		this.settings = settings != null ? settings : new SparseArray<Object>();
	}

	XcpMsgStrategy() {
		this(null);
	}

	@Override
	public String toString() {
		return "\t\t" + settings;
	}
}
