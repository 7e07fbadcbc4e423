/*
 * Builds ExecuteRequestHandler objects for a Dagger component. The constructor or create() stores
 * nine Providers without resolving any of them. get() asks each one for a value, in the order of
 * the handler's constructor parameters, and passes them to newInstance, which calls that
 * constructor. Whether two handlers share a dependency depends only on what each Provider returns.
 */
package com.rokt.roktsdk.internal.requestutils;

import android.content.Context;

import com.rokt.roktsdk.internal.api.RoktAPI;
import com.rokt.roktsdk.internal.util.Logger;
import com.rokt.roktsdk.internal.util.PreferenceUtil;
import com.rokt.roktsdk.internal.widget.ApplicationStateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ExecuteRequestHandler_Factory implements Factory<ExecuteRequestHandler> {
  private final Provider<RoktAPI> apiProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  // The handler built here should receive the same InitStatus object that InitRequestHandler
  // finishes. InitStatus releases only its own waiting list, and InitStatus_Factory.get() makes a
  // new object on every call, so the component must hand one shared instance to both.
  private final Provider<InitStatus> initStatusProvider;

  private final Provider<ApplicationStateRepository> applicationStateRepositoryProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PreferenceUtil> preferenceUtilProvider;

  private final Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider;

  private final Provider<EventRequestHandler> eventRequestHandlerProvider;

  public ExecuteRequestHandler_Factory(Provider<RoktAPI> apiProvider, Provider<SchedulerProvider> schedulersProvider, Provider<InitStatus> initStatusProvider, Provider<ApplicationStateRepository> applicationStateRepositoryProvider, Provider<Logger> loggerProvider, Provider<Context> contextProvider, Provider<PreferenceUtil> preferenceUtilProvider, Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<EventRequestHandler> eventRequestHandlerProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
    this.initStatusProvider = initStatusProvider;
    this.applicationStateRepositoryProvider = applicationStateRepositoryProvider;
    this.loggerProvider = loggerProvider;
    this.contextProvider = contextProvider;
    this.preferenceUtilProvider = preferenceUtilProvider;
    this.diagnosticsRequestHandlerProvider = diagnosticsRequestHandlerProvider;
    this.eventRequestHandlerProvider = eventRequestHandlerProvider;
  }

  @Override
  public ExecuteRequestHandler get() {
    // Every call builds a new handler. One get() makes exactly one get() on each of the nine
    // providers, so a provider that builds on demand builds its value again here.
    return newInstance(apiProvider.get(), schedulersProvider.get(), initStatusProvider.get(), applicationStateRepositoryProvider.get(), loggerProvider.get(), contextProvider.get(), preferenceUtilProvider.get(), diagnosticsRequestHandlerProvider.get(), eventRequestHandlerProvider.get());
  }

  // Gives the same result as calling the constructor, and the component can use either.
  public static ExecuteRequestHandler_Factory create(Provider<RoktAPI> apiProvider, Provider<SchedulerProvider> schedulersProvider, Provider<InitStatus> initStatusProvider, Provider<ApplicationStateRepository> applicationStateRepositoryProvider, Provider<Logger> loggerProvider, Provider<Context> contextProvider, Provider<PreferenceUtil> preferenceUtilProvider, Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<EventRequestHandler> eventRequestHandlerProvider) {
    return new ExecuteRequestHandler_Factory(apiProvider, schedulersProvider, initStatusProvider, applicationStateRepositoryProvider, loggerProvider, contextProvider, preferenceUtilProvider, diagnosticsRequestHandlerProvider, eventRequestHandlerProvider);
  }

  // Builds a handler from values already in hand, bypassing the Providers; the arguments go to the
  // constructor in the same order.
  public static ExecuteRequestHandler newInstance(RoktAPI api, SchedulerProvider schedulers, InitStatus initStatus, ApplicationStateRepository applicationStateRepository, Logger logger, Context context, PreferenceUtil preferenceUtil, DiagnosticsRequestHandler diagnosticsRequestHandler, EventRequestHandler eventRequestHandler) {
    return new ExecuteRequestHandler(api, schedulers, initStatus, applicationStateRepository, logger, context, preferenceUtil, diagnosticsRequestHandler, eventRequestHandler);
  }
}
