/*
 * A Dagger Factory for ActivityObserver. It holds one provider for the repository and builds a new
 * observer around that provider's value on every get. create builds the factory itself, and
 * newInstance builds an observer straight from a repository, without a provider.
 */
package com.rokt.roktsdk.internal.widget;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ActivityObserver_Factory implements Factory<ActivityObserver> {
  private final Provider<ApplicationStateRepository> applicationStateRepositoryProvider;

  public ActivityObserver_Factory(Provider<ApplicationStateRepository> applicationStateRepositoryProvider) {
    this.applicationStateRepositoryProvider = applicationStateRepositoryProvider;
  }

  @Override
  public ActivityObserver get() {
    return newInstance(applicationStateRepositoryProvider.get());
  }

  public static ActivityObserver_Factory create(Provider<ApplicationStateRepository> applicationStateRepositoryProvider) {
    return new ActivityObserver_Factory(applicationStateRepositoryProvider);
  }

  public static ActivityObserver newInstance(ApplicationStateRepository applicationStateRepository) {
    return new ActivityObserver(applicationStateRepository);
  }
}
