/*
 * Resolves one host name on whichever thread runs it, logging when the lookup starts, completes or
 * fails; the resolved address is discarded.
 */
package com.threatmetrix.TrustDefender.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

class DnsLookupTask implements Runnable {
  private static final String logTag;
  private final String host;
  
  static {
    logTag = DebugLog.tagFor(DnsLookupTask.class);
  }

  DnsLookupTask(String host) {
    this.host = host;
  }

  @Override
  public void run() {
    try {
      DebugLog.log(logTag, "Starting DNS lookup");
      // Only UnknownHostException is caught, so any other exception from the lookup reaches the
      // calling thread.
      InetAddress.getByName(this.host);
      DebugLog.log(logTag, "DNS lookup complete");
    } catch (UnknownHostException e) {
      DebugLog.log(logTag, "Failed DNS lookup");
    }
  }
}
