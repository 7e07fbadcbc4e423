/*
 * Builds NavigationManager objects from an Activity, a Logger and an execute id, all pulled from
 * their Providers on each get(). create() wraps the constructor, and newInstance() takes the
 * values directly.
 */
package com.rokt.roktsdk.internal.util;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NavigationManager_Factory implements Factory<NavigationManager> {
  // The built manager keeps the Activity it is given and starts link screens and outside apps from
  // it.
  private final Provider<Activity> activityProvider;

  private final Provider<Logger> loggerProvider;

  // Passed unchanged to every link screen the manager opens.
  private final Provider<String> executeIdProvider;

  public NavigationManager_Factory(Provider<Activity> activityProvider, Provider<Logger> loggerProvider, Provider<String> executeIdProvider) {
    this.activityProvider = activityProvider;
    this.loggerProvider = loggerProvider;
    this.executeIdProvider = executeIdProvider;
  }

  @Override
  public NavigationManager get() {
    return newInstance(activityProvider.get(), loggerProvider.get(), executeIdProvider.get());
  }

  public static NavigationManager_Factory create(Provider<Activity> activityProvider, Provider<Logger> loggerProvider, Provider<String> executeIdProvider) {
    return new NavigationManager_Factory(activityProvider, loggerProvider, executeIdProvider);
  }

  public static NavigationManager newInstance(Activity activity, Logger logger, String executeId) {
    return new NavigationManager(activity, logger, executeId);
  }
}
