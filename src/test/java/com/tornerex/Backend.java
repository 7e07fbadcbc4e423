package com.tornerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import com.tornerex.backend.BackendStandIn;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the backend stand-in for a test and points the app's base URL, the device-profiling request
 * and the placement widget SDK at it.
 */
public class Backend extends ExternalResource {
  public final BackendStandIn server = new BackendStandIn(0);

  /** The services the app started in this test, each created once, as Android would. */
  private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  private static int startId;

  @Override
  protected void before() throws Throwable {
    server.start();
    System.setProperty("tornerex.baseUrl", server.getBaseUrl().replaceAll("/$", ""));
    System.setProperty("trustdefender.fpServerUrl", server.getBaseUrl().replaceAll("/$", ""));
    System.setProperty("roktsdk.baseUrl", server.getBaseUrl() + "rokt/");
  }

  @Override
  protected void after() {
    for (ServiceController<? extends Service> service : services.values()) {
      service.destroy();
    }
    services.clear();
    server.stop();
    System.clearProperty("tornerex.baseUrl");
    System.clearProperty("trustdefender.fpServerUrl");
    System.clearProperty("roktsdk.baseUrl");
  }

  /**
   * Runs the main looper until the condition holds, while network and worker threads answer.
   * Robolectric doesn't run started services: each intent the app starts one with is delivered
   * here to the service's onStartCommand.
   */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      runStartedServices();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static void runStartedServices() {
    Intent intent;
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      if (intent.getComponent() == null) {
        // Another app's service (Play services, named by its package): none here.
        continue;
      }
      String name = intent.getComponent().getClassName();
      ServiceController<? extends Service> service = services.get(name);
      if (service == null) {
        Class<? extends Service> type;
        try {
          type = (Class<? extends Service>) Class.forName(name);
          // Robolectric lists bound services among the started ones: a service that takes no
          // started intents (no onStartCommand of its own) is left to its binding.
          if (type.getMethod("onStartCommand", Intent.class, int.class, int.class).getDeclaringClass() == Service.class) {
            continue;
          }
        } catch (ReflectiveOperationException e) {
          throw new AssertionError(e);
        }
        service = Robolectric.buildService(type).create();
        services.put(name, service);
      }
      service.withIntent(intent).startCommand(0, ++startId);
    }
  }

  /** Waits for the next activity the app starts and returns its intent. */
  public static Intent nextStartedActivity() {
    Intent[] next = new Intent[1];
    waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
    return next[0];
  }
}
