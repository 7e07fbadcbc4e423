/*
 * Builds InitStatus objects, which take no dependencies; every get() or newInstance() returns a
 * new one.
 */
package com.rokt.roktsdk.internal.requestutils;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InitStatus_Factory implements Factory<InitStatus> {
  @Override
  public InitStatus get() {
    return newInstance();
  }

  public static InitStatus_Factory create() {
    // The holder class is initialized on first use, so every create() returns one shared factory.
    return InstanceHolder.INSTANCE;
  }

  public static InitStatus newInstance() {
    return new InitStatus();
  }

  private static final class InstanceHolder {
    private static final InitStatus_Factory INSTANCE = new InitStatus_Factory();
  }
}
