package com.velsarex.VelsaRexSDK;

import android.os.SystemClock;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for HttpURLConnection InputStream
 * 
 * Will log the total bytes read
 */
public class TPFilterInputStream extends FilterInputStream {
	/**
	 * Receives duration, byte count and status once, on close; when null, all logging is skipped.
	 */
	TPEventLog eventLog;
	TPCFHttp cfHttp;
	/**
	 * Once set, reads return -1 without touching the wrapped stream and close does nothing.
	 */
	boolean closed = false;
	int byteCount = 0;
	// Sequence of the last byte read in this flow, which the OOB ack reports.
	volatile long lastSequence = 0;
	String errorMessage;

	protected TPFilterInputStream(InputStream in, TPEventLog eventLog,
			TPCFHttp cfHttp) {
		super(in);
		this.eventLog = eventLog;
		this.cfHttp = cfHttp;
	}

	/**
	 * Reads a byte of data from this input stream.
	 */
	public int read() throws IOException {
		int c = -1;
		if (!closed) {
			try {
				c = in.read();
				// End of stream closes at once, so the log is submitted even if the caller never
				// calls close.
				if (c >= 0)
					lastSequence = ++byteCount;
				else
					close();
			} catch (IOException e) {
				// Saved before close so the submitted status carries this text instead of
				// "Success".
				errorMessage = e.getMessage();
				close();
				throw e;
			}
			if (eventLog != null) {
				// Also reports -1 at end of stream; skipped when the read threw.
				eventLog.onRead(c);
			}
		}
		return c;
	}

	/**
	 * Reads up to buf.length bytes of data from this input stream.
	 */
	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	/**
	 * Reads up to count bytes of data from this input stream into an array of
	 * bytes.
	 */
	public int read(byte[] buf, int offset, int count) throws IOException {
		int c = -1;
		if (!closed) {
			try {
				c = in.read(buf, offset, count);
				if (c >= 0)
					lastSequence = byteCount += c;
				else
					close();
			} catch (IOException e) {
				errorMessage = e.getMessage();
				close();
				throw e;
			}
			if (eventLog != null) {
				eventLog.onRead(c);
			}
		}
		return c;
	}

	/**
	 * Closes this input stream
	 */
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			if (eventLog != null) {
				// Milliseconds from startTime to close, e.g. started at 1000, closed at 1250 gives
				// 250.
				eventLog.duration = (int)(SystemClock.elapsedRealtime() - eventLog.startTime);
				eventLog.bytesReceived = byteCount;
				if (errorMessage == null)
					eventLog.status = "Success";
				else
					eventLog.status = errorMessage;
				// The event log is completed before submit; streamClosed runs even with no event
				// log.
				if (cfHttp != null) cfHttp.completeEventLog();
				eventLog.submit();
			}
			if (cfHttp != null) cfHttp.finish();
			super.close();
		}
	}

	/**
	 * Unimplemented: Mark not supported for TPFilterInputStream
	 */
	public boolean markSupported() {
		return false;
	}

	/**
	 * Unimplemented: Mark not supported for TPFilterInputStream
	 */
	public synchronized void mark(int readlimit) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unimplemented: Reset not supported for TPFilterInputStream
	 */
	public synchronized void reset() {
		throw new UnsupportedOperationException();
	}
}
