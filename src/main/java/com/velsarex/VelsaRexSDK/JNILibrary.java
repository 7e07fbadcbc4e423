package com.velsarex.VelsaRexSDK;

import java.nio.ByteBuffer;

/**
 * The SDK's helper that was native code, here in Java (no native library is loaded): packs OOB
 * records for the control channel.
 */
final class JNILibrary {
	private JNILibrary() {
	}

	/** Message type 2: the record count, then each record's four longs in the order given. */
	static byte[] encodeOob(long[] items, int count) {
		ByteBuffer message = ByteBuffer.allocate(1 + 4 + count * 4 * 8);
		message.put((byte) 2).putInt(count);
		for (int i = 0; i < count * 4; i++) {
			message.putLong(items[i]);
		}
		return message.array();
	}
}
