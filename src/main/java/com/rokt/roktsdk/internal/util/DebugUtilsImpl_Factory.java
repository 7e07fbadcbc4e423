package com.rokt.roktsdk.internal.util;

import dagger.internal.Factory;

/**
 * Typed for the DebugUtils binding it serves (DaggerAppComponent hands it on as the network
 * client's Provider<DebugUtils>).
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DebugUtilsImpl_Factory implements Factory<DebugUtils> {
  @Override
  public DebugUtils get() {
    return newInstance();
  }

  public static DebugUtilsImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DebugUtilsImpl newInstance() {
    return new DebugUtilsImpl();
  }

  private static final class InstanceHolder {
    private static final DebugUtilsImpl_Factory INSTANCE = new DebugUtilsImpl_Factory();
  }
}
