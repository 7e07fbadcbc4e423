package com.velsarex.VelsaRexSDK;

import java.util.TimerTask;

/*
 * Out of band ack timer task. When the task fires, the connection
 * checks its current sequence number and sends an OOB ACK to the server.
 */
class TPHttpsURLConnection$TPOobAckTimerTask extends TimerTask {
	final TPHttpsURLConnection connection;
	
	TPHttpsURLConnection$TPOobAckTimerTask(TPHttpsURLConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		// Throwable is caught so the error does not end the shared Timer thread. That would cancel
		// every other task scheduled on it.
		try {
			logAndSendAck();
		} catch (Throwable e) {
			VelsaRexSDKPvt.handleError();
		}
	}
	
	private void logAndSendAck() {
		if (TPLog.LOG13.isEnabled("TPHttpsURLConnection")) {
			TPLog.LOG13.d("TPHttpsURLConnection", "TPOobAckTimer - " + connection.tpCFHttp.urlString);
		}
		
		connection.checkOobAck();
	}
}
