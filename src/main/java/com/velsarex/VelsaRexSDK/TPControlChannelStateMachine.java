package com.velsarex.VelsaRexSDK;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * The control channel to the accelerator, ready while acceleration is on. Its messages (OOB metric
 * batches, flow acks) go to the accelerator as UDP datagrams. clientAddress and proxyAddress are
 * the two addresses accelerated requests carry in X-Forwarded-For.
 */
final class TPControlChannelStateMachine {
	private static final String TAG = "TPControlChannel";
	private static final TPControlChannelStateMachine instance = new TPControlChannelStateMachine();

	/** Intervals in milliseconds; an ackInterval of 0 sends no flow acks. */
	static final class Config {
		volatile long oobInterval = 5000;
		volatile long ackInterval = 0;
	}

	final class AckSender {
		/** Message type 1: protocol, flow id, start sequence and the sequence read so far. */
		void sendAck(int protocol, long flowId, long startSeq, long seq) {
			ByteBuffer message = ByteBuffer.allocate(1 + 4 + 3 * 8);
			message.put((byte) 1).putInt(protocol).putLong(flowId).putLong(startSeq).putLong(seq);
			message.flip();
			try {
				send(message);
			} catch (IOException e) {
				if (TPLog.LOG10.isEnabled(TAG)) TPLog.LOG10.d(TAG, "ack not sent: " + e);
			}
		}
	}

	final Config config = new Config();
	final AckSender ackSender = new AckSender();
	final TPOobManager oobManager = new TPOobManager();
	volatile String clientAddress;
	volatile String proxyAddress;

	private volatile DatagramChannel channel;
	private volatile boolean ready;

	static TPControlChannelStateMachine getInstance() {
		return instance;
	}

	boolean isReady() {
		return ready;
	}

	synchronized void open(InetSocketAddress accelerator) throws IOException {
		close();
		DatagramChannel c = DatagramChannel.open();
		try {
			c.connect(accelerator);
			clientAddress = ((InetSocketAddress) c.getLocalAddress()).getAddress().getHostAddress();
		} catch (IOException e) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		proxyAddress = accelerator.getHostString() + ":" + accelerator.getPort();
		channel = c;
	}

	synchronized void setReady() {
		ready = channel != null;
	}

	synchronized void close() {
		ready = false;
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException ignored) {
			}
			channel = null;
		}
	}

	static void send(ByteBuffer message) throws IOException {
		DatagramChannel c = instance.channel;
		if (c == null || !instance.ready) throw new IOException("control channel closed");
		c.write(message);
	}

	/** A context report from the accelerator: the acceleration strategies it sets. */
	void handleContextRep(XcpMsgContextRep rep) {
		if (TPLog.LOG13.isEnabled("XCP")) TPLog.LOG13.d("XCP", rep.toString());
	}
}
