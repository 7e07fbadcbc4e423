/*
 * Builds TimeProvider objects, which take no dependencies; get() and newInstance() make a new one
 * on each call.
 */
package com.rokt.roktsdk.internal.util;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TimeProvider_Factory implements Factory<TimeProvider> {
  @Override
  public TimeProvider get() {
    return newInstance();
  }

  public static TimeProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimeProvider newInstance() {
    return new TimeProvider();
  }

  private static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first loaded, on the first create() call.
     */
    private static final TimeProvider_Factory INSTANCE = new TimeProvider_Factory();
  }
}
