/*
 * Wraps another input stream and adds the bytes returned by each single-byte and whole-array read
 * to bytesRead.
 */
package com.velsarex.VelsaRexSDK;

import java.io.IOException;
import java.io.InputStream;

/*
 * Implementation of input stream that counts the bytes read.
 */

class TPInputStream extends InputStream {
	/**
	 * Running total of bytes delivered; end-of-stream results of -1 add nothing.
	 */
	int bytesRead = 0;
	private InputStream mInputStream;
	private TPEventLog event;
	
	TPInputStream(InputStream is, TPEventLog e) {
		mInputStream = is;
		event = e;
	}

	@Override
	public int read() throws IOException {
		int ret = mInputStream.read();
		if (ret != -1) {
			bytesRead++;
		}
		return ret;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		int ret = mInputStream.read(buffer);
		if (ret != -1) {
			bytesRead += ret;
		}
		return ret;
	}

	@Override
	public void close() throws IOException {
		mInputStream.close();
	}
	
	
}
