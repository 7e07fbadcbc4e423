// Stand-in for the Embrace monitoring SDK, which no registry serves: the calls the app makes are
// accepted and nothing is recorded or sent; start() keeps the context the SDK's FileUtils reads.
package io.embrace.android.embracesdk;

import android.app.Application;
import android.content.Context;
import java.util.Map;

public final class Embrace {
  private static final Embrace instance = new Embrace();
  private static volatile Context context;

  private Embrace() {}

  public static Embrace getInstance() {
    return instance;
  }

  public static Context getContext() {
    return context;
  }

  public void start(Application application) {
    context = application.getApplicationContext();
  }

  public void setLogLevel(EmbraceLogger.Severity severity) {}

  public void endAppStartup() {}

  public void startEvent(String name) {}

  public void startEvent(String name, String identifier, boolean allowScreenshot, Map<String, ?> properties) {}

  public void endEvent(String name) {}

  public void endEvent(String name, String identifier) {}

  public void logInfo(String message, Map<String, ?> properties) {}

  public void logWarning(String message, Map<String, ?> properties) {}

  public void logBreadcrumb(String message) {}

  public void setUsername(String username) {}

  public void setUserIdentifier(String userId) {}

  public void setUserAsPayer() {}

  public void clearUsername() {}

  public void clearUserIdentifier() {}

  public void clearUserAsPayer() {}
}
