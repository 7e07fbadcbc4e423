package com.velsarex.VelsaRexSDK.localProxy;

/**
 * A control message for the agent, queued by the client and sent on the control stream of the
 * BTL connection it belongs to (connectionId, that connection's hash).
 */
abstract class BTLMsg$Event {
	int connectionId;

	abstract boolean hasConnection();

	abstract byte[] toBytes();
}
