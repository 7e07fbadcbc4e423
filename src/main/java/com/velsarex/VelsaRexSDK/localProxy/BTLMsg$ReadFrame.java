package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;

/**
 * A frame read from a BTL connection, or one held back on a stream until the data before it
 * arrives. On the wire a frame is an 8-byte header (stream id and body length as 16-bit, byte
 * offset in the stream as 32-bit, all big-endian) and the body; a frame with no body closes the
 * stream's inbound side.
 */
class BTLMsg$ReadFrame {
	ByteBuffer header;
	/** The body being read, or the held-back data; null for a closing frame. */
	ByteBuffer data;
	int streamId;
	int length;
	long offset;
	BTLMsg$ReadFrame next;

	BTLMsg$ReadFrame() {
	}

	BTLMsg$ReadFrame(int streamId, ByteBuffer data, long offset) {
		this.streamId = streamId;
		this.data = data;
		this.offset = offset;
		this.length = data == null ? 0 : data.remaining();
	}

	/** Reads the full header; a body buffer of its length follows unless the length is 0. */
	void parseHeader() {
		header.flip();
		streamId = header.getShort() & 0xffff;
		length = header.getShort() & 0xffff;
		offset = header.getInt() & 0xffffffffL;
		data = length > 0 ? ByteBuffer.allocate(length) : null;
	}

	/** Ready for the next header; the last frame's stream id, length and offset stay readable. */
	void reset() {
		header.clear();
		data = null;
	}
}
