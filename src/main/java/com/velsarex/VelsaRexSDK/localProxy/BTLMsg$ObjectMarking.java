package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;

/**
 * Marks where an object (one request's response) starts on a stream, or that it has been
 * consumed. Message type 1: stream id (16-bit), offset (64-bit), consumed flag (8-bit).
 */
class BTLMsg$ObjectMarking extends BTLMsg$Event {
	final long offset;
	final BTLStream stream;
	private final boolean consumed;

	BTLMsg$ObjectMarking(long offset, BTLStream stream, boolean consumed) {
		this.offset = offset;
		this.stream = stream;
		this.consumed = consumed;
		if (hasConnection()) connectionId = stream.connection.hash;
	}

	boolean isConsumed() {
		return consumed;
	}

	@Override
	boolean hasConnection() {
		return stream != null && stream.connection != null;
	}

	@Override
	byte[] toBytes() {
		return ByteBuffer.allocate(1 + 2 + 8 + 1).put((byte) 1).putShort((short) stream.streamId)
				.putLong(offset).put((byte) (consumed ? 1 : 0)).array();
	}
}
