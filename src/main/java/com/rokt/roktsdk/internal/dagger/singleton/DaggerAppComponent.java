/*
 * Implements AppComponent by connecting the SDK's services as a graph of Dagger providers built
 * once in the constructor. Most providers are wrapped in DoubleCheck, so each of them creates its
 * object on the first get() and returns that same object on every later call for the life of this
 * component. As a result, the API client, logger, scheduler and request handlers are shared by
 * everything that depends on them. The accessor methods and inject() only read from this graph.
 * The Builder requires an AppModule, and if no NetworkModule is given it uses a default one.
 */
package com.rokt.roktsdk.internal.dagger.singleton;

import android.content.Context;

import com.rokt.roktsdk.internal.api.RoktAPI;
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler;
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler_Factory;
import com.rokt.roktsdk.internal.requestutils.EventRequestHandler;
import com.rokt.roktsdk.internal.requestutils.EventRequestHandler_Factory;
import com.rokt.roktsdk.internal.requestutils.ExecuteRequestHandler;
import com.rokt.roktsdk.internal.requestutils.ExecuteRequestHandler_Factory;
import com.rokt.roktsdk.internal.requestutils.InitRequestHandler;
import com.rokt.roktsdk.internal.requestutils.InitRequestHandler_Factory;
import com.rokt.roktsdk.internal.requestutils.InitStatus;
import com.rokt.roktsdk.internal.requestutils.InitStatus_Factory;
import com.rokt.roktsdk.internal.requestutils.SchedulerProvider;
import com.rokt.roktsdk.internal.requestutils.SchedulerProvider_Factory;
import com.rokt.roktsdk.internal.util.AssetUtil;
import com.rokt.roktsdk.internal.util.AssetUtil_Factory;
import com.rokt.roktsdk.internal.util.DebugUtilsImpl_Factory;
import com.rokt.roktsdk.internal.util.FontManager;
import com.rokt.roktsdk.internal.util.FontManager_Factory;
import com.rokt.roktsdk.internal.util.Logger;
import com.rokt.roktsdk.internal.util.Logger_Factory;
import com.rokt.roktsdk.internal.util.PreferenceUtil;
import com.rokt.roktsdk.internal.util.PreferenceUtil_Factory;
import com.rokt.roktsdk.internal.util.TimeProvider_Factory;
import com.rokt.roktsdk.internal.widget.ActivityObserver;
import com.rokt.roktsdk.internal.widget.ActivityObserver_Factory;
import com.rokt.roktsdk.internal.widget.ApplicationStateRepository;
import com.rokt.roktsdk.internal.widget.ApplicationStateRepository_Factory;
import com.rokt.roktsdk.internal.widget.RoktImplementation;
import com.rokt.roktsdk.internal.widget.RoktImplementation_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  // These fields are filled only by initialize(). Each provider captures the providers it depends
  // on at the time it is created.
  private Provider<Context> contextProvider;

  private Provider<Boolean> provideDebugBuildStatusProvider;

  private Provider<Logger> loggerProvider;

  private Provider<OkHttpClient> provideNetworkClientProvider;

  private Provider<String> provideBaseUrlProvider;

  private Provider<RoktAPI> provideRoktApiProvider;

  private Provider<PreferenceUtil> preferenceUtilProvider;

  private Provider<ApplicationStateRepository> applicationStateRepositoryProvider;

  private Provider<Long> provideRequestTimeoutMillisProvider;

  private Provider<SchedulerProvider> schedulerProvider;

  private Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider;

  private Provider<EventRequestHandler> eventRequestHandlerProvider;

  private Provider<ActivityObserver> activityObserverProvider;

  private Provider<AssetUtil> assetUtilProvider;

  private Provider<InitStatus> initStatusProvider;

  private Provider<FontManager> fontManagerProvider;

  private Provider<InitRequestHandler> initRequestHandlerProvider;

  private Provider<ExecuteRequestHandler> executeRequestHandlerProvider;

  // This is kept so that context() and getRoktAppConfig() can call the module's static factory
  // methods without going through a field provider.
  private final AppModule appModule;

  // This is private, so the only way to obtain a component is through Builder.build(), which has
  // already checked that appModuleParam is not null.
  private DaggerAppComponent(AppModule appModuleParam, NetworkModule networkModuleParam) {
    this.appModule = appModuleParam;
    initialize(appModuleParam, networkModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  // The assignment order matters. Each factory stores the provider references it is handed, so a
  // dependency must be assigned before anything that uses it. For example, provideRoktApiProvider
  // needs both provideNetworkClientProvider and provideBaseUrlProvider to be set first. Reordering
  // these lines would pass a still-null field, and a NullPointerException would appear later on
  // the first get(). Providers not wrapped in DoubleCheck (context, base URL, request timeout,
  // FontManager) add no caching of their own at this level.
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final NetworkModule networkModuleParam) {
    this.contextProvider = AppModule_ContextFactory.create(appModuleParam);
    this.provideDebugBuildStatusProvider = DoubleCheck.provider(AppModule_ProvideDebugBuildStatusFactory.create(appModuleParam));
    this.loggerProvider = DoubleCheck.provider(Logger_Factory.create(provideDebugBuildStatusProvider));
    // The logger passed here is the cached one. The network client therefore logs through the same
    // Logger that getLogger() returns.
    this.provideNetworkClientProvider = DoubleCheck.provider(AppModule_ProvideNetworkClientFactory.create(appModuleParam, DebugUtilsImpl_Factory.create(), loggerProvider));
    this.provideBaseUrlProvider = AppModule_ProvideBaseUrlFactory.create(appModuleParam);
    this.provideRoktApiProvider = DoubleCheck.provider(NetworkModule_ProvideRoktApiFactory.create(networkModuleParam, provideNetworkClientProvider, provideBaseUrlProvider));
    this.preferenceUtilProvider = DoubleCheck.provider(PreferenceUtil_Factory.create(contextProvider));
    this.applicationStateRepositoryProvider = DoubleCheck.provider(ApplicationStateRepository_Factory.create());
    this.provideRequestTimeoutMillisProvider = AppModule_ProvideRequestTimeoutMillisFactory.create(appModuleParam);
    this.schedulerProvider = DoubleCheck.provider(SchedulerProvider_Factory.create());
    this.diagnosticsRequestHandlerProvider = DoubleCheck.provider(DiagnosticsRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, provideRequestTimeoutMillisProvider, loggerProvider));
    this.eventRequestHandlerProvider = DoubleCheck.provider(EventRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, provideRequestTimeoutMillisProvider, loggerProvider, diagnosticsRequestHandlerProvider));
    this.activityObserverProvider = DoubleCheck.provider(ActivityObserver_Factory.create(applicationStateRepositoryProvider));
    this.assetUtilProvider = DoubleCheck.provider(AssetUtil_Factory.create(contextProvider));
    this.initStatusProvider = DoubleCheck.provider(InitStatus_Factory.create());
    // Only InitRequestHandler consumes this provider here, and that handler is itself cached, so
    // in practice FontManager_Factory is asked for one instance for the life of the component.
    this.fontManagerProvider = FontManager_Factory.create(provideRoktApiProvider, diagnosticsRequestHandlerProvider, schedulerProvider, contextProvider, assetUtilProvider, preferenceUtilProvider, TimeProvider_Factory.create(), loggerProvider, initStatusProvider);
    this.initRequestHandlerProvider = DoubleCheck.provider(InitRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, preferenceUtilProvider, loggerProvider, contextProvider, diagnosticsRequestHandlerProvider, fontManagerProvider, initStatusProvider));
    // The InitStatus, ApplicationStateRepository and diagnostics handler passed here are the same
    // cached instances that the init and event handlers receive, so state recorded through one
    // handler is visible to the others.
    this.executeRequestHandlerProvider = DoubleCheck.provider(ExecuteRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, initStatusProvider, applicationStateRepositoryProvider, loggerProvider, contextProvider, preferenceUtilProvider, diagnosticsRequestHandlerProvider, eventRequestHandlerProvider));
  }

  @Override
  public RoktAPI roktApi() {
    // The first call builds the OkHttpClient and then the RoktAPI. A second call returns that same
    // RoktAPI without calling either module method again.
    return provideRoktApiProvider.get();
  }

  @Override
  public Context context() {
    // This calls the static factory method instead of contextProvider, so the result comes
    // straight from AppModule on every call.
    return AppModule_ContextFactory.context(appModule);
  }

  @Override
  public Logger getLogger() {
    return loggerProvider.get();
  }

  @Override
  public RoktAppConfig getRoktAppConfig() {
    // Nothing caches this value, so two calls ask AppModule twice. A null config throws a
    // NullPointerException here.
    return AppModule_ProvideRoktAppConfigFactory.provideRoktAppConfig(appModule);
  }

  @Override
  public PreferenceUtil getPreferenceUtil() {
    return preferenceUtilProvider.get();
  }

  @Override
  public ApplicationStateRepository getApplicationStateBagRepository() {
    return applicationStateRepositoryProvider.get();
  }

  @Override
  public DiagnosticsRequestHandler getDiagnosticRequestHandler() {
    return diagnosticsRequestHandlerProvider.get();
  }

  @Override
  public EventRequestHandler getEventRequestHandler() {
    return eventRequestHandlerProvider.get();
  }

  @Override
  public SchedulerProvider getSchedulerProvider() {
    return schedulerProvider.get();
  }

  @Override
  public void inject(RoktImplementation roktImplementation) {
    injectRoktImplementation(roktImplementation);
  }

  // This sets four members, each from a cached provider. The ApplicationStateRepository it sets is
  // therefore the same object that ActivityObserver and ExecuteRequestHandler were built with. The
  // instance is returned only for chaining, and inject() ignores the return value.
  private RoktImplementation injectRoktImplementation(RoktImplementation instance) {
    RoktImplementation_MembersInjector.injectActivityObserver(instance, activityObserverProvider.get());
    RoktImplementation_MembersInjector.injectInitRequestHandler(instance, initRequestHandlerProvider.get());
    RoktImplementation_MembersInjector.injectExecuteRequestHandler(instance, executeRequestHandlerProvider.get());
    RoktImplementation_MembersInjector.injectApplicationStateRepository(instance, applicationStateRepositoryProvider.get());
    return instance;
  }

  // The Builder collects the modules before construction. Setters can be called in any order and
  // more than once, and the last value set wins.
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * Passing null fails immediately with a NullPointerException instead of failing later in
     * build().
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * If no AppModule has been set, checkBuilderRequirement throws an IllegalStateException,
     * because this module has no default.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // NetworkModule is optional. When it is left unset, a new default instance is created for
      // each build() call.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(appModule, networkModule);
    }
  }
}
