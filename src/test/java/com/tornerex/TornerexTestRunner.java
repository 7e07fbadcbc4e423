package com.tornerex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import android.app.Application;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric set up as a device starts an app: the manifest's content providers are created
 * before the Application (the Firebase, Facebook and Picasso providers initialise their SDKs
 * there), the process has a default uncaught-exception handler for the app to chain to, and
 * Google Play services are absent.
 * Tests share one class loader, so the app's process-wide caches and its registry of response
 * handlers are emptied before each test, as a new process would have them (a snackbar a test left
 * showing would otherwise hold back the next test's, which the queue keeps only weakly), and the
 * Facebook SDK's advertising-id lookups a test left waiting are ended after it: a lookup made
 * before the bind is declared refused waits forever and, left alone, these fill the AsyncTask
 * pool that Facebook's deferred app-link fetch also needs.
 * Interrupted, a lookup gives up as it does when the service is absent.
 */
public class TornerexTestRunner extends RobolectricTestRunner {
  private static final String[] PROCESS_CACHES = {
    "com.tornerex.utils.SharedPreferencesUtil#preferences",
    "com.tornerex.domain.repository.UserManager#cachedUser",
    "com.tornerex.managers.AssetManager#cachedAssets",
    "com.tornerex.managers.AssetManager#cachedAppConfig",
    "com.tornerex.THConfig#cachedType",
    "com.tornerex.api.TornerexAPI#retrofit",
    "org.greenrobot.eventbus.EventBus#defaultInstance",
    "com.tornerex.features.payflow.InvoiceCache#instance",
    "com.tornerex.fragments.GroupedCatalogListFragment#catalogLoading",
    "com.google.android.material.snackbar.SnackbarManager#snackbarManager",
  };
  /** Process-wide registries: a new process starts with them empty. */
  private static final String[] PROCESS_REGISTRIES = {
    "com.tornerex.services.rest.RestServiceManager#handlers",
  };

  public TornerexTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
      throws Throwable {
    Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
    environment.getClass().getMethod("setInstallContentProviders", boolean.class)
        .invoke(environment, true);
    for (String cache : PROCESS_CACHES) {
      String[] classAndField = cache.split("#");
      Field field = sandbox.bootstrappedClass(Class.forName(classAndField[0])).getDeclaredField(classAndField[1]);
      field.setAccessible(true);
      field.set(null, field.getType() == boolean.class ? (Object) false : null);
    }
    for (String registry : PROCESS_REGISTRIES) {
      String[] classAndField = registry.split("#");
      Field field = sandbox.bootstrappedClass(Class.forName(classAndField[0])).getDeclaredField(classAndField[1]);
      field.setAccessible(true);
      ((java.util.Collection<?>) field.get(null)).clear();
    }
    if (Thread.getDefaultUncaughtExceptionHandler() == null) {
      Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
    super.beforeTest(sandbox, method, bootstrappedMethod);
    // No Google Play services here: binding its advertising-id service fails at once, as on a
    // device without them (Robolectric would otherwise accept the bind and never connect).
    Object app = sandbox.bootstrappedClass(RuntimeEnvironment.class).getMethod("getApplication").invoke(null);
    Class<?> application = sandbox.bootstrappedClass(Application.class);
    Object shadow = sandbox.bootstrappedClass(Shadows.class).getMethod("shadowOf", application).invoke(null, app);
    shadow.getClass().getMethod("declareActionUnbindable", String.class)
        .invoke(shadow, "com.google.android.gms.ads.identifier.service.START");
  }

  @Override
  protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
    super.afterTest(method, bootstrappedMethod);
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
