package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;

/**
 * The body of the request that joins a new BTL connection to the client's session: the client's
 * id, its session id and flags, big-endian.
 */
class BTLMsg$JoinReq {
	final long clientId;
	final short sessionId;
	final int flags;

	BTLMsg$JoinReq(long clientId, short sessionId, int flags) {
		this.clientId = clientId;
		this.sessionId = sessionId;
		this.flags = flags;
	}

	byte[] toBytes() {
		return ByteBuffer.allocate(8 + 2 + 4).putLong(clientId).putShort(sessionId).putInt(flags).array();
	}
}
