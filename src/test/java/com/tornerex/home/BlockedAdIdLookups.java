package com.tornerex.home;

import org.junit.rules.ExternalResource;

/**
 * Ends the Facebook SDK's advertising-id lookups left waiting by a test. Each app start makes
 * one (AppEventsLogger.activateApp) on an AsyncTask thread; on a device without Play services the
 * bind fails at once, but when it runs before TornerexTestRunner declares the bind refused,
 * Robolectric accepts it and the lookup waits forever. Left alone, these lookups fill the AsyncTask
 * pool that Facebook's deferred app-link fetch (in SplashActivity) also needs. Interrupted, the
 * lookup gives up as it does when the service is absent.
 */
public class BlockedAdIdLookups extends ExternalResource {
  @Override
  protected void after() {
    for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      for (StackTraceElement frame : thread.getValue()) {
        if (frame.getClassName().equals("com.facebook.internal.AttributionIdentifiers$GoogleAdServiceConnection")
            && frame.getMethodName().equals("getBinder")) {
          thread.getKey().interrupt();
        }
      }
    }
  }
}
