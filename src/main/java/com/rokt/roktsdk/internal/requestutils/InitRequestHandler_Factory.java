/*
 * Builds InitRequestHandler objects for a Dagger component from eight Providers, which stay
 * unresolved until get(). Each get() pulls one value from every provider, in constructor order,
 * and builds a new handler through newInstance. create() is a static shortcut to the constructor.
 */
package com.rokt.roktsdk.internal.requestutils;

import android.content.Context;

import com.rokt.roktsdk.internal.api.RoktAPI;
import com.rokt.roktsdk.internal.util.FontManager;
import com.rokt.roktsdk.internal.util.Logger;
import com.rokt.roktsdk.internal.util.PreferenceUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InitRequestHandler_Factory implements Factory<InitRequestHandler> {
  private final Provider<RoktAPI> apiProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  private final Provider<PreferenceUtil> preferenceUtilProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider;

  // Each get() also pulls a FontManager, so building an init handler makes this provider build or
  // return one.
  private final Provider<FontManager> fontManagerProvider;

  // The InitStatus given here is the one init() marks finished. Only actions queued on that same
  // object run, so whatever waits for init must get the same instance rather than a fresh one from
  // InitStatus_Factory.get().
  private final Provider<InitStatus> initStatusProvider;

  public InitRequestHandler_Factory(Provider<RoktAPI> apiProvider, Provider<SchedulerProvider> schedulersProvider, Provider<PreferenceUtil> preferenceUtilProvider, Provider<Logger> loggerProvider, Provider<Context> contextProvider, Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<FontManager> fontManagerProvider, Provider<InitStatus> initStatusProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
    this.preferenceUtilProvider = preferenceUtilProvider;
    this.loggerProvider = loggerProvider;
    this.contextProvider = contextProvider;
    this.diagnosticsRequestHandlerProvider = diagnosticsRequestHandlerProvider;
    this.fontManagerProvider = fontManagerProvider;
    this.initStatusProvider = initStatusProvider;
  }

  @Override
  public InitRequestHandler get() {
    // Builds a new handler on every call; this factory caches nothing.
    return newInstance(apiProvider.get(), schedulersProvider.get(), preferenceUtilProvider.get(), loggerProvider.get(), contextProvider.get(), diagnosticsRequestHandlerProvider.get(), fontManagerProvider.get(), initStatusProvider.get());
  }

  // Gives the same result as calling the constructor.
  public static InitRequestHandler_Factory create(Provider<RoktAPI> apiProvider, Provider<SchedulerProvider> schedulersProvider, Provider<PreferenceUtil> preferenceUtilProvider, Provider<Logger> loggerProvider, Provider<Context> contextProvider, Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider, Provider<FontManager> fontManagerProvider, Provider<InitStatus> initStatusProvider) {
    return new InitRequestHandler_Factory(apiProvider, schedulersProvider, preferenceUtilProvider, loggerProvider, contextProvider, diagnosticsRequestHandlerProvider, fontManagerProvider, initStatusProvider);
  }

  // Lets a caller build a handler from objects it already holds, without Providers.
  public static InitRequestHandler newInstance(RoktAPI api, SchedulerProvider schedulers, PreferenceUtil preferenceUtil, Logger logger, Context context, DiagnosticsRequestHandler diagnosticsRequestHandler, FontManager fontManager, InitStatus initStatus) {
    return new InitRequestHandler(api, schedulers, preferenceUtil, logger, context, diagnosticsRequestHandler, fontManager, initStatus);
  }
}
