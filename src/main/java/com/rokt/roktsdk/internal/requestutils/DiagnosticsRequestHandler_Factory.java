/*
 * Builds DiagnosticsRequestHandler instances for Dagger from four providers: an API client, a
 * scheduler source, a request timeout in milliseconds and a logger. The instance method get pulls
 * one value from each provider and hands them to newInstance, which calls the handler constructor.
 * The static create and newInstance methods let callers build either the factory or the handler
 * without going through the other.
 */
package com.rokt.roktsdk.internal.requestutils;

import com.rokt.roktsdk.internal.api.RoktAPI;
import com.rokt.roktsdk.internal.util.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiagnosticsRequestHandler_Factory implements Factory<DiagnosticsRequestHandler> {
  private final Provider<RoktAPI> apiProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  private final Provider<Long> requestTimeoutMillisProvider;

  private final Provider<Logger> loggerProvider;

  public DiagnosticsRequestHandler_Factory(Provider<RoktAPI> apiProvider,
      Provider<SchedulerProvider> schedulersProvider,
      Provider<Long> requestTimeoutMillisProvider, Provider<Logger> loggerProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
    this.requestTimeoutMillisProvider = requestTimeoutMillisProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public DiagnosticsRequestHandler get() {
    // Arguments are evaluated left to right, so the providers are queried in field order. The Long
    // timeout is unboxed into newInstance's long parameter, so a provider returning null throws
    // NullPointerException before any handler is built.
    return newInstance(apiProvider.get(), schedulersProvider.get(), requestTimeoutMillisProvider.get(), loggerProvider.get());
  }

  public static DiagnosticsRequestHandler_Factory create(Provider<RoktAPI> apiProvider,
      Provider<SchedulerProvider> schedulersProvider,
      Provider<Long> requestTimeoutMillisProvider, Provider<Logger> loggerProvider) {
    return new DiagnosticsRequestHandler_Factory(apiProvider, schedulersProvider, requestTimeoutMillisProvider, loggerProvider);
  }

  public static DiagnosticsRequestHandler newInstance(RoktAPI api, SchedulerProvider schedulers,
      long requestTimeoutMillis, Logger logger) {
    return new DiagnosticsRequestHandler(api, schedulers, requestTimeoutMillis, logger);
  }
}
