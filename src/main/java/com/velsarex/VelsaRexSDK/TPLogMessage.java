/*
 * Plain holder pairing a log level with its message text.
 */
package com.velsarex.VelsaRexSDK;

public class TPLogMessage {
	
	public int level;

	public String message;

	public TPLogMessage(int level, String message)
	{
	   this.level   = level;
	   this.message = message;
	}
	
}
