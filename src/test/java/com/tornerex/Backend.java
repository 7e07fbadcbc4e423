package com.tornerex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.tornerex.backend.BackendStandIn;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the backend stand-in for a test and points the app's base URL at it.
 */
public class Backend extends ExternalResource {
  public final BackendStandIn server = new BackendStandIn(0);

  @Override
  protected void before() throws Throwable {
    server.start();
    System.setProperty("tornerex.baseUrl", server.getBaseUrl().replaceAll("/$", ""));
  }

  @Override
  protected void after() {
    server.stop();
    System.clearProperty("tornerex.baseUrl");
  }

  /** Runs the main looper until the condition holds, while network and worker threads answer. */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Waits for the next activity the app starts and returns its intent. */
  public static Intent nextStartedActivity() {
    Intent[] next = new Intent[1];
    waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    return next[0];
  }
}
