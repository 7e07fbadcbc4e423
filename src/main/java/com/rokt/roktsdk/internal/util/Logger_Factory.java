/*
 * Builds Logger objects from a Boolean debug flag pulled from its Provider on each get().
 */
package com.rokt.roktsdk.internal.util;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Logger_Factory implements Factory<Logger> {
  private final Provider<Boolean> isDebugProvider;

  public Logger_Factory(Provider<Boolean> isDebugProvider) {
    this.isDebugProvider = isDebugProvider;
  }

  @Override
  public Logger get() {
    return newInstance(isDebugProvider.get());
  }

  public static Logger_Factory create(Provider<Boolean> isDebugProvider) {
    return new Logger_Factory(isDebugProvider);
  }

  // Takes a primitive boolean, so get() unboxes the provider's Boolean; a null there throws
  // NullPointerException.
  public static Logger newInstance(boolean isDebug) {
    return new Logger(isDebug);
  }
}
