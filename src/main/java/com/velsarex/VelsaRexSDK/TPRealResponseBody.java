package com.velsarex.VelsaRexSDK;

import android.os.SystemClock;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The body the app gets for a request the SDK handled. Reads pass through to the original body;
 * once it is read to the end or closed, the request's event log is completed and submitted and
 * the request finished.
 */
final class TPRealResponseBody extends ResponseBody {
	private final MediaType contentType;
	private final long contentLength;
	private final BufferedSource source;

	TPRealResponseBody(BufferedSource original, MediaType contentType, long contentLength, final TPCFHttp request) {
		this.contentType = contentType;
		this.contentLength = contentLength;
		this.source = Okio.buffer(new ForwardingSource(original) {
			private long bytes;
			private boolean done;

			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long n;
				try {
					n = super.read(sink, byteCount);
				} catch (IOException e) {
					done(e.getMessage());
					throw e;
				}
				if (n > 0) bytes += n;
				request.eventLog.onRead((int) n);
				if (n == -1) done(null);
				return n;
			}

			@Override
			public void close() throws IOException {
				done(null);
				super.close();
			}

			private void done(String error) {
				if (done) return;
				done = true;
				TPEventLog log = request.eventLog;
				log.duration = (int) (SystemClock.elapsedRealtime() - log.startTime);
				log.bytesReceived = (int) bytes;
				log.status = error == null ? "Success" : error;
				request.completeEventLog();
				log.submit();
				request.finish();
			}
		});
	}

	@Override
	public MediaType contentType() {
		return contentType;
	}

	@Override
	public long contentLength() {
		return contentLength;
	}

	@Override
	public BufferedSource source() {
		return source;
	}
}
