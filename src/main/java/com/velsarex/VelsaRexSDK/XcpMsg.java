package com.velsarex.VelsaRexSDK;

/**
 * A message of the control protocol (XCP) from the accelerator, built by the creator registered
 * for its type in XcpMsgUtils. dispatch() hands it to whoever acts on it.
 */
abstract class XcpMsg {
	abstract void dispatch();
}
