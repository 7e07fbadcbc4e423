/*
 * Builds FontManager objects for a Dagger component. The constructor or create() stores nine
 * Providers without calling them. get() draws one value from each, in the order of FontManager's
 * constructor parameters, and passes them to newInstance, which runs that constructor.
 */
package com.rokt.roktsdk.internal.util;

import android.content.Context;

import com.rokt.roktsdk.internal.api.RoktAPI;
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler;
import com.rokt.roktsdk.internal.requestutils.InitStatus;
import com.rokt.roktsdk.internal.requestutils.SchedulerProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FontManager_Factory implements Factory<FontManager> {
  // Because the fields hold Providers rather than values, creating this factory builds none of the
  // dependencies; RoktAPI and the rest are requested only when get() runs.
  private final Provider<RoktAPI> apiProvider;

  private final Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  private final Provider<Context> contextProvider;

  // AssetUtil and TimeProvider also come through their own providers, so each get() may build new
  // ones unless those providers share instances.
  private final Provider<AssetUtil> assetUtilProvider;

  private final Provider<PreferenceUtil> preferenceUtilProvider;

  private final Provider<TimeProvider> timeProviderProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<InitStatus> initStatusProvider;

  public FontManager_Factory(Provider<RoktAPI> apiProvider, Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<SchedulerProvider> schedulersProvider, Provider<Context> contextProvider, Provider<AssetUtil> assetUtilProvider, Provider<PreferenceUtil> preferenceUtilProvider, Provider<TimeProvider> timeProviderProvider, Provider<Logger> loggerProvider, Provider<InitStatus> initStatusProvider) {
    this.apiProvider = apiProvider;
    this.diagnosticsRequestHandlerProvider = diagnosticsRequestHandlerProvider;
    this.schedulersProvider = schedulersProvider;
    this.contextProvider = contextProvider;
    this.assetUtilProvider = assetUtilProvider;
    this.preferenceUtilProvider = preferenceUtilProvider;
    this.timeProviderProvider = timeProviderProvider;
    this.loggerProvider = loggerProvider;
    this.initStatusProvider = initStatusProvider;
  }

  @Override
  public FontManager get() {
    // Each call builds a new FontManager and makes nine provider calls; any caching of the
    // dependencies is up to the providers.
    return newInstance(apiProvider.get(), diagnosticsRequestHandlerProvider.get(), schedulersProvider.get(), contextProvider.get(), assetUtilProvider.get(), preferenceUtilProvider.get(), timeProviderProvider.get(), loggerProvider.get(), initStatusProvider.get());
  }

  // Identical to the constructor, for callers that want a static factory.
  public static FontManager_Factory create(Provider<RoktAPI> apiProvider, Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<SchedulerProvider> schedulersProvider, Provider<Context> contextProvider, Provider<AssetUtil> assetUtilProvider, Provider<PreferenceUtil> preferenceUtilProvider, Provider<TimeProvider> timeProviderProvider, Provider<Logger> loggerProvider, Provider<InitStatus> initStatusProvider) {
    return new FontManager_Factory(apiProvider, diagnosticsRequestHandlerProvider, schedulersProvider, contextProvider, assetUtilProvider, preferenceUtilProvider, timeProviderProvider, loggerProvider, initStatusProvider);
  }

  // Builds a FontManager from values already in hand, letting a caller skip the Providers.
  public static FontManager newInstance(RoktAPI api, DiagnosticsRequestHandler diagnosticsRequestHandler, SchedulerProvider schedulers, Context context, AssetUtil assetUtil, PreferenceUtil preferenceUtil, TimeProvider timeProvider, Logger logger, InitStatus initStatus) {
    return new FontManager(api, diagnosticsRequestHandler, schedulers, context, assetUtil, preferenceUtil, timeProvider, logger, initStatus);
  }
}
