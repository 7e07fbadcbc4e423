/*
 * Batches out-of-band reports of four longs each and sends them as one encoded message over the
 * control channel. Reports that arrive while the channel is not ready are discarded. The shared
 * buffer is changed only under the instance lock and is swapped for a fresh one before sending, so
 * encoding and I/O run outside the lock.
 */
package com.velsarex.VelsaRexSDK;

import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Collects OOB metrics in batches and sends them over the control channel
 *
 * {@see TPControlChannelStateMachine}
 */
public final class TPOobManager {

	private long lastFlushTime;

	private long[] buffer;
	private int count;

	protected TPOobManager() {
		super();
		lastFlushTime = 0;
		// Each report fills slots in the order responseCode, timestamp, type, connectionId.
		buffer = new long[10*4]; // 10 oobs * 4 fields per oob
		count = 0;
	}

	protected void report(int type, long responseCode,
			long connectionId, long timestamp) {
		long now = SystemClock.elapsedRealtime();
		if (TPControlChannelStateMachine.getInstance().isReady()) {
			long[] items;
			int itemsCount;

			synchronized (this) {
				buffer[count*4 + 0] = responseCode;
				buffer[count*4 + 1] = timestamp;
				buffer[count*4 + 2] = type;
				buffer[count*4 + 3] = connectionId;

				count++;
				// A flush happens on the tenth report, on the first report ever, or once the
				// elapsed time reaches oobInterval minus 5. For example, with an interval of 1000,
				// a report 995 after the last flush sends the batch.
				if ((count >= 10) || (lastFlushTime == 0) || ((now - lastFlushTime) >= TPControlChannelStateMachine.getInstance().config.oobInterval - 5)) {
					lastFlushTime = now;
					items = buffer;
					itemsCount = count;
					buffer = new long[10*4];
					count = 0;
				} else {
					return;
				}
			}

			try {
				sendBatch(items, itemsCount);
			}
			catch(IOException e) {
				if (TPLog.LOG10.isEnabled("TPOobManager")) {
					TPLog.LOG10.d("TPOobManager", e.getLocalizedMessage());
				}
			}
		}
	}

	void sendBatch(long[] items, int itemsCount) throws IOException {
		if (itemsCount > 0) {
			ByteBuffer buffer = ByteBuffer.wrap(JNILibrary.encodeOob(
					items, itemsCount));
			TPControlChannelStateMachine.send(buffer);
		}
	}

}
