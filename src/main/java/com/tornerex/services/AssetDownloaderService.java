/*
 * Runs intents on a ParallelIntentService and, for the download-asset action only, reads the
 * asset-type string extra; null intents and any other action do nothing.
 */
package com.tornerex.services;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class AssetDownloaderService extends ParallelIntentService {

  private static Set<String> pendingAssets = new HashSet<String>();

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.tornerex.services.action.ACTION_DOWNLOAD_ASSET".equals(action)) {
        intent.getStringExtra("com.tornerex.services.extra.ASSET_TYPE");
      }
    }
  }
}
