/*
 * Builds the OkHttpClient by passing a DebugUtils and a Logger to
 * AppModule.provideNetworkClient(). The two dependencies arrive as providers and are resolved only
 * when get() runs. DaggerAppComponent wraps this factory in DoubleCheck, so there the client is
 * built on the first request and reused afterwards.
 */
package com.rokt.roktsdk.internal.dagger.singleton;

import com.rokt.roktsdk.internal.util.DebugUtils;
import com.rokt.roktsdk.internal.util.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideNetworkClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<DebugUtils> debugUtilsProvider;

  private final Provider<Logger> loggerProvider;

  public AppModule_ProvideNetworkClientFactory(AppModule module,
      Provider<DebugUtils> debugUtilsProvider, Provider<Logger> loggerProvider) {
    this.module = module;
    this.debugUtilsProvider = debugUtilsProvider;
    this.loggerProvider = loggerProvider;
  }

  // Each call resolves both providers and asks the module for a new client, so any caching has to
  // come from a wrapper such as DoubleCheck.
  @Override
  public OkHttpClient get() {
    return provideNetworkClient(module, debugUtilsProvider.get(), loggerProvider.get());
  }

  public static AppModule_ProvideNetworkClientFactory create(AppModule module,
      Provider<DebugUtils> debugUtilsProvider, Provider<Logger> loggerProvider) {
    return new AppModule_ProvideNetworkClientFactory(module, debugUtilsProvider, loggerProvider);
  }

  // This static form lets callers that already hold the dependencies skip the providers. A null
  // result from the module becomes a NullPointerException with the message below.
  public static OkHttpClient provideNetworkClient(AppModule instance, DebugUtils debugUtils,
      Logger logger) {
    return Preconditions.checkNotNull(instance.provideNetworkClient(debugUtils, logger), "Cannot return null from a non-@Nullable @Provides method");
  }
}
