/*
 * A Dagger Factory for ApplicationStateRepository, which takes no dependencies. create hands out
 * one shared factory from a lazily loaded holder class, but get still builds a new repository on
 * every call.
 */
package com.rokt.roktsdk.internal.widget;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationStateRepository_Factory implements Factory<ApplicationStateRepository> {
  @Override
  public ApplicationStateRepository get() {
    return newInstance();
  }

  public static ApplicationStateRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApplicationStateRepository newInstance() {
    return new ApplicationStateRepository();
  }

  private static final class InstanceHolder {
    private static final ApplicationStateRepository_Factory INSTANCE = new ApplicationStateRepository_Factory();
  }
}
