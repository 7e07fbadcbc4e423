/*
 * Completes a RoktImplementation after construction by assigning four package-visible fields: an
 * activity observer, an init request handler, an execute request handler and an application state
 * repository. injectMembers fetches each value from its provider and routes it through a matching
 * static setter. Callers can also use those setters directly to assign a single field without
 * touching the other three.
 */
package com.rokt.roktsdk.internal.widget;

import com.rokt.roktsdk.internal.requestutils.ExecuteRequestHandler;
import com.rokt.roktsdk.internal.requestutils.InitRequestHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoktImplementation_MembersInjector implements MembersInjector<RoktImplementation> {
  private final Provider<ActivityObserver> activityObserverProvider;

  private final Provider<InitRequestHandler> initRequestHandlerProvider;

  private final Provider<ExecuteRequestHandler> executeRequestHandlerProvider;

  private final Provider<ApplicationStateRepository> applicationStateRepositoryProvider;

  public RoktImplementation_MembersInjector(Provider<ActivityObserver> activityObserverProvider,
      Provider<InitRequestHandler> initRequestHandlerProvider,
      Provider<ExecuteRequestHandler> executeRequestHandlerProvider,
      Provider<ApplicationStateRepository> applicationStateRepositoryProvider) {
    this.activityObserverProvider = activityObserverProvider;
    this.initRequestHandlerProvider = initRequestHandlerProvider;
    this.executeRequestHandlerProvider = executeRequestHandlerProvider;
    this.applicationStateRepositoryProvider = applicationStateRepositoryProvider;
  }

  /**
   * Only wraps the four providers without calling them, so no dependency is built until
   * injectMembers runs.
   */
  public static MembersInjector<RoktImplementation> create(
      Provider<ActivityObserver> activityObserverProvider,
      Provider<InitRequestHandler> initRequestHandlerProvider,
      Provider<ExecuteRequestHandler> executeRequestHandlerProvider,
      Provider<ApplicationStateRepository> applicationStateRepositoryProvider) {
    return new RoktImplementation_MembersInjector(activityObserverProvider, initRequestHandlerProvider, executeRequestHandlerProvider, applicationStateRepositoryProvider);
  }

  @Override
  public void injectMembers(RoktImplementation instance) {
    // Fields are set in this fixed order, each right after its own provider returns. If a later
    // provider throws, the fields assigned before it stay set and the remaining fields keep their
    // previous values.
    injectActivityObserver(instance, activityObserverProvider.get());
    injectInitRequestHandler(instance, initRequestHandlerProvider.get());
    injectExecuteRequestHandler(instance, executeRequestHandlerProvider.get());
    injectApplicationStateRepository(instance, applicationStateRepositoryProvider.get());
  }

  /**
   * Each static setter only writes its one field. It neither checks for null nor reads the other
   * three fields, so nothing in this class enforces any relation between them.
   */
  public static void injectActivityObserver(RoktImplementation instance,
      ActivityObserver activityObserver) {
    instance.activityObserver = activityObserver;
  }

  public static void injectInitRequestHandler(RoktImplementation instance,
      InitRequestHandler initRequestHandler) {
    instance.initRequestHandler = initRequestHandler;
  }

  public static void injectExecuteRequestHandler(RoktImplementation instance,
      ExecuteRequestHandler executeRequestHandler) {
    instance.executeRequestHandler = executeRequestHandler;
  }

  public static void injectApplicationStateRepository(RoktImplementation instance,
      ApplicationStateRepository applicationStateRepository) {
    instance.applicationStateRepository = applicationStateRepository;
  }
}
