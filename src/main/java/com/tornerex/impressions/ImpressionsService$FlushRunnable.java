/*
 * Flushes the service's stored impressions when run, skipping the send whenever the device says to
 * defer; nothing is retried within a run.
 */
package com.tornerex.impressions;

import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.Logger;

/**
 * Sends stored impressions unless DeviceUtil.shouldDeferSending() returns true.
 */
class ImpressionsService$FlushRunnable implements Runnable {
  final ImpressionsService service;

  ImpressionsService$FlushRunnable(ImpressionsService service) {
    this.service = service;
  }

  @Override
  public void run() {
    if (!DeviceUtil.shouldDeferSending()) {
      Logger.d("Sending data");
      this.service.sendImpressions();
    }
  }
}
