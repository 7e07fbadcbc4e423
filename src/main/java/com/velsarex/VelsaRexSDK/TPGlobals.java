/*
 * Shares one daemon Timer, created at class load, with every caller.
 */
package com.velsarex.VelsaRexSDK;

import java.util.Timer;

public class TPGlobals {
	private final static Timer timer = new Timer("TPSdkTimerThread", true);
	public static Timer getTimer() {
		return timer;
	}
}
