/*
 * Builds EventRequestHandler instances for Dagger from five providers. Four of them supply the
 * same API client, scheduler, millisecond timeout and logger inputs that the diagnostics handler
 * factory takes, and the fifth supplies a DiagnosticsRequestHandler. Each get call reads every
 * provider once and passes the values through newInstance to the constructor. As a result, the
 * event handler holds whatever diagnostics handler its own provider returns.
 */
package com.rokt.roktsdk.internal.requestutils;

import com.rokt.roktsdk.internal.api.RoktAPI;
import com.rokt.roktsdk.internal.util.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventRequestHandler_Factory implements Factory<EventRequestHandler> {
  private final Provider<RoktAPI> apiProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  private final Provider<Long> requestTimeoutMillisProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * This provider is queried last in get, so a failure while building the diagnostics handler
   * surfaces only after the API, scheduler, timeout and logger values have already been obtained.
   */
  private final Provider<DiagnosticsRequestHandler> diagnosticsHandlerProvider;

  public EventRequestHandler_Factory(Provider<RoktAPI> apiProvider,
      Provider<SchedulerProvider> schedulersProvider, Provider<Long> requestTimeoutMillisProvider,
      Provider<Logger> loggerProvider,
      Provider<DiagnosticsRequestHandler> diagnosticsHandlerProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
    this.requestTimeoutMillisProvider = requestTimeoutMillisProvider;
    this.loggerProvider = loggerProvider;
    this.diagnosticsHandlerProvider = diagnosticsHandlerProvider;
  }

  @Override
  public EventRequestHandler get() {
    // The Long from requestTimeoutMillisProvider is unboxed into a long here, so a null timeout
    // throws NullPointerException instead of reaching the constructor.
    return newInstance(apiProvider.get(), schedulersProvider.get(), requestTimeoutMillisProvider.get(), loggerProvider.get(), diagnosticsHandlerProvider.get());
  }

  public static EventRequestHandler_Factory create(Provider<RoktAPI> apiProvider,
      Provider<SchedulerProvider> schedulersProvider, Provider<Long> requestTimeoutMillisProvider,
      Provider<Logger> loggerProvider,
      Provider<DiagnosticsRequestHandler> diagnosticsHandlerProvider) {
    return new EventRequestHandler_Factory(apiProvider, schedulersProvider, requestTimeoutMillisProvider, loggerProvider, diagnosticsHandlerProvider);
  }

  public static EventRequestHandler newInstance(RoktAPI api, SchedulerProvider schedulers,
      long requestTimeoutMillis, Logger logger, DiagnosticsRequestHandler diagnosticsHandler) {
    return new EventRequestHandler(api, schedulers, requestTimeoutMillis, logger, diagnosticsHandler);
  }
}
