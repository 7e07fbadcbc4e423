package com.velsarex.VelsaRexSDK;

import android.util.Log;

/**
 * The SDK's log channels. A channel writes to Android's log under the caller's tag; it counts as
 * enabled when Android's log level lets debug output through for the channel's name, or for the
 * given tag (e.g. adb shell setprop log.tag.VelsaRex13 DEBUG).
 */
public final class TPLog {
	public static final Channel LOG4 = new Channel("VelsaRex4");
	public static final Channel LOG10 = new Channel("VelsaRex10");
	public static final Channel LOG11 = new Channel("VelsaRex11");
	public static final Channel LOG12 = new Channel("VelsaRex12");
	public static final Channel LOG13 = new Channel("VelsaRex13");

	private TPLog() {
	}

	public static final class Channel {
		private final String name;

		Channel(String name) {
			this.name = name;
		}

		public boolean isEnabled() {
			return Log.isLoggable(name, Log.DEBUG);
		}

		public boolean isEnabled(String tag) {
			return isEnabled() || Log.isLoggable(tag, Log.DEBUG);
		}

		public void d(String tag, String message) {
			Log.d(tag, message);
		}

		public void info(String tag, String message) {
			Log.i(tag, message);
		}

		public void warn(String tag, String message) {
			Log.w(tag, message);
		}

		public void error(String tag, String message) {
			Log.e(tag, message);
		}
	}
}
