package com.velsarex.VelsaRexSDK;

import android.util.SparseArray;

/**
 * The creators of control messages by type: each builds its message from the decoded map.
 */
final class XcpMsgUtils {
	interface XcpMsgCreator {
		XcpMsg create(SparseArray<Object> map);
	}

	private static final SparseArray<XcpMsgCreator> creators = new SparseArray<XcpMsgCreator>();

	private XcpMsgUtils() {
	}

	static synchronized void registerCreator(int type, XcpMsgCreator creator) {
		creators.put(type, creator);
	}
}
