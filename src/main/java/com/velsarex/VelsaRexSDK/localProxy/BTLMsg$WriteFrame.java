package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;

/**
 * The frame a BTL connection is writing: reset() makes it empty, fill() copies in as much of a
 * stream's data as fits, finish() puts the header (layout in BTLMsg$ReadFrame) in front; the frame
 * is pending until the connection has written all of it.
 */
class BTLMsg$WriteFrame {
	static final int MAX_BODY = 16 * 1024;

	int streamId;
	long seq;
	final ByteBuffer buffer = ByteBuffer.allocate(8 + MAX_BODY);
	private boolean finished;

	BTLMsg$WriteFrame() {
		buffer.limit(0);
	}

	void reset() {
		buffer.clear();
		buffer.position(8);
		finished = false;
	}

	int fill(ByteBuffer data) {
		int n = Math.min(data.remaining(), buffer.remaining());
		ByteBuffer part = data.duplicate();
		part.limit(part.position() + n);
		buffer.put(part);
		data.position(data.position() + n);
		return n;
	}

	void finish() {
		int body = buffer.position() - 8;
		buffer.putShort(0, (short) streamId);
		buffer.putShort(2, (short) body);
		buffer.putInt(4, (int) seq);
		buffer.flip();
		finished = true;
	}

	boolean hasPending() {
		return finished && buffer.hasRemaining();
	}
}
