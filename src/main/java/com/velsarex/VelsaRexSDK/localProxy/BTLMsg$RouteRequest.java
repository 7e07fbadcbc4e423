package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Asks the agent to connect a new stream to host:port. Message type 2: route type, stream id and
 * port (16-bit), host length (16-bit) and host (ASCII).
 */
class BTLMsg$RouteRequest {
	byte routeType;
	String host;
	short port;
	short streamId;

	byte[] toBytes() {
		byte[] name = host.getBytes(Charset.forName("US-ASCII"));
		return ByteBuffer.allocate(1 + 1 + 2 + 2 + 2 + name.length).put((byte) 2).put(routeType)
				.putShort(streamId).putShort(port).putShort((short) name.length).put(name).array();
	}
}
