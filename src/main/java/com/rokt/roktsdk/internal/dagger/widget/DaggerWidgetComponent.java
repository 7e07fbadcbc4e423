/*
 * Builds the widget-level object graph on top of an AppComponent. The Builder takes a WidgetModule
 * and an AppComponent, and initialize sets up one Provider per binding. Values that come from the
 * AppComponent are reached through small adapter Provider classes, and values from the
 * WidgetModule through one factory per module method. Most widget bindings are wrapped in
 * DoubleCheck, so one component hands out a single PlacementStateBag, PlacementViewData,
 * RoktWidgetViewModel and so on. The inject methods set a view model on an OverlayActivity, Widget
 * or LinkActivity, and the other interface methods pass straight through to the AppComponent.
 */
package com.rokt.roktsdk.internal.dagger.widget;

import android.app.Activity;
import android.content.Context;

import com.rokt.roktsdk.Rokt;
import com.rokt.roktsdk.Widget;
import com.rokt.roktsdk.Widget_MembersInjector;
import com.rokt.roktsdk.internal.api.RoktAPI;
import com.rokt.roktsdk.internal.dagger.singleton.AppComponent;
import com.rokt.roktsdk.internal.dagger.singleton.RoktAppConfig;
import com.rokt.roktsdk.internal.linkscreen.LinkActivity;
import com.rokt.roktsdk.internal.linkscreen.LinkActivity_MembersInjector;
import com.rokt.roktsdk.internal.overlay.OverlayActivity;
import com.rokt.roktsdk.internal.overlay.OverlayActivity_MembersInjector;
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler;
import com.rokt.roktsdk.internal.requestutils.EventRequestHandler;
import com.rokt.roktsdk.internal.requestutils.PlacementViewCallBack;
import com.rokt.roktsdk.internal.requestutils.SchedulerProvider;
import com.rokt.roktsdk.internal.requestutils.WidgetEventHandler;
import com.rokt.roktsdk.internal.requestutils.WidgetEventHandler_Factory;
import com.rokt.roktsdk.internal.util.Logger;
import com.rokt.roktsdk.internal.util.NavigationManager;
import com.rokt.roktsdk.internal.util.NavigationManager_Factory;
import com.rokt.roktsdk.internal.util.PreferenceUtil;
import com.rokt.roktsdk.internal.util.ViewErrorHandler;
import com.rokt.roktsdk.internal.util.ViewErrorHandler_Factory;
import com.rokt.roktsdk.internal.viewdata.FooterViewData;
import com.rokt.roktsdk.internal.viewdata.PlacementViewData;
import com.rokt.roktsdk.internal.viewmodel.FooterViewModel;
import com.rokt.roktsdk.internal.viewmodel.FooterViewModel_Factory;
import com.rokt.roktsdk.internal.viewmodel.LinkViewModel;
import com.rokt.roktsdk.internal.viewmodel.LinkViewModel_Factory;
import com.rokt.roktsdk.internal.viewmodel.RoktWidgetViewModel;
import com.rokt.roktsdk.internal.viewmodel.RoktWidgetViewModel_Factory;
import com.rokt.roktsdk.internal.widget.ApplicationStateRepository;
import com.rokt.roktsdk.internal.widget.PlacementStateBag;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider fields are assigned once, in initialize, and are not reassigned afterwards, so the
 * graph is fixed from construction on.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerWidgetComponent implements WidgetComponent {
  // Adapter over the AppComponent: every get() asks appComponent again, and this class keeps no
  // copy.
  private Provider<ApplicationStateRepository> getApplicationStateBagRepositoryProvider;

  // Cached after the first get(). The widget data, placement view callback and Rokt event callback
  // providers all read this one bag, so they see the same PlacementStateBag within a component.
  private Provider<PlacementStateBag> provideExecuteStateBagProvider;

  // Cached PlacementViewData derived from the state bag; both the footer view data and the session
  // id are computed from it.
  private Provider<PlacementViewData> provideWidgetDataProvider;

  private Provider<FooterViewData> provideFooterViewDataProvider;

  private Provider<Activity> provideActivityProvider;

  private Provider<String> provideExecuteIdProvider;

  private Provider<Logger> getLoggerProvider;

  // Cached, and shared by the footer view model, the widget view model and the link view model.
  private Provider<NavigationManager> navigationManagerProvider;

  private Provider<DiagnosticsRequestHandler> getDiagnosticRequestHandlerProvider;

  // Session id taken from the cached placement view data and cached itself, so error handling,
  // widget events and the link view model all read the same string within one component.
  private Provider<String> provideSessionIdProvider;

  private Provider<ViewErrorHandler> viewErrorHandlerProvider;

  private Provider<FooterViewModel> footerViewModelProvider;

  private Provider<EventRequestHandler> getEventRequestHandlerProvider;

  private Provider<WidgetEventHandler> widgetEventHandlerProvider;

  private Provider<PlacementViewCallBack> providePlacementViewCallbackProvider;

  private Provider<Rokt.RoktEventCallback> provideRoktEventCallbackProvider;

  // Cached, so a Widget and an OverlayActivity injected by the same component receive the same
  // view model instance.
  private Provider<RoktWidgetViewModel> roktWidgetViewModelProvider;

  private Provider<LinkViewModel> linkViewModelProvider;

  // Used by the pass-through accessor methods below; each adapter provider keeps its own reference
  // to the same object.
  private final AppComponent appComponent;

  // Private, so instances come only from Builder.build(), which has already passed both arguments
  // through Preconditions.checkBuilderRequirement.
  private DaggerWidgetComponent(WidgetModule widgetModuleParam, AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    initialize(widgetModuleParam, appComponentParam);
  }

  // The Builder constructor is private, so this is the only way to obtain a component.
  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final WidgetModule widgetModuleParam,
      final AppComponent appComponentParam) {
    // Order matters: each line passes fields assigned on earlier lines, so moving a line above the
    // one that sets its dependency would pass a null Provider to the factory. Nothing is obtained
    // from the module here; values are computed on the first get().
    this.getApplicationStateBagRepositoryProvider = new ApplicationStateRepositoryProvider(appComponentParam);
    // Start of the chain: repository to state bag to widget data to footer view data. Each factory
    // calls get() on the previous provider only when its own get() runs.
    this.provideExecuteStateBagProvider = DoubleCheck.provider(WidgetModule_ProvideExecuteStateBagFactory.create(widgetModuleParam, getApplicationStateBagRepositoryProvider));
    this.provideWidgetDataProvider = DoubleCheck.provider(WidgetModule_ProvideWidgetDataFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
    this.provideFooterViewDataProvider = DoubleCheck.provider(WidgetModule_ProvideFooterViewDataFactory.create(widgetModuleParam, provideWidgetDataProvider));
    // Activity and execute id come straight from the module, with no inputs from other providers.
    this.provideActivityProvider = DoubleCheck.provider(WidgetModule_ProvideActivityFactory.create(widgetModuleParam));
    this.provideExecuteIdProvider = DoubleCheck.provider(WidgetModule_ProvideExecuteIdFactory.create(widgetModuleParam));
    // NavigationManager is the only binding below that takes the logger.
    this.getLoggerProvider = new LoggerProvider(appComponentParam);
    this.navigationManagerProvider = DoubleCheck.provider(NavigationManager_Factory.create(provideActivityProvider, getLoggerProvider, provideExecuteIdProvider));
    // Diagnostics handler feeds the view error handler, the widget view model and the link view
    // model.
    this.getDiagnosticRequestHandlerProvider = new DiagnosticsRequestHandlerProvider(appComponentParam);
    this.provideSessionIdProvider = DoubleCheck.provider(WidgetModule_ProvideSessionIdFactory.create(widgetModuleParam, provideWidgetDataProvider));
    // This factory, the footer view model factory and the widget event handler factory are stored
    // without DoubleCheck.provider, unlike the surrounding providers.
    this.viewErrorHandlerProvider = ViewErrorHandler_Factory.create(getDiagnosticRequestHandlerProvider, provideSessionIdProvider);
    this.footerViewModelProvider = FooterViewModel_Factory.create(provideFooterViewDataProvider, navigationManagerProvider, viewErrorHandlerProvider);
    // Event request handler is used only by the widget event handler.
    this.getEventRequestHandlerProvider = new EventRequestHandlerProvider(appComponentParam);
    this.widgetEventHandlerProvider = WidgetEventHandler_Factory.create(provideSessionIdProvider, getEventRequestHandlerProvider);
    // Both callbacks are built from the same cached state bag as the widget data.
    this.providePlacementViewCallbackProvider = DoubleCheck.provider(WidgetModule_ProvidePlacementViewCallbackFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
    this.provideRoktEventCallbackProvider = DoubleCheck.provider(WidgetModule_ProvideRoktEventCallbackFactory.create(widgetModuleParam, provideExecuteStateBagProvider));
    // The view model receives eight providers, not values, drawn from both module-backed and
    // AppComponent-backed sources.
    this.roktWidgetViewModelProvider = DoubleCheck.provider(RoktWidgetViewModel_Factory.create(provideWidgetDataProvider, footerViewModelProvider, viewErrorHandlerProvider, widgetEventHandlerProvider, getDiagnosticRequestHandlerProvider, providePlacementViewCallbackProvider, navigationManagerProvider, provideRoktEventCallbackProvider));
    this.linkViewModelProvider = DoubleCheck.provider(LinkViewModel_Factory.create(navigationManagerProvider, getDiagnosticRequestHandlerProvider, provideSessionIdProvider));
  }

  @Override
  public RoktAPI roktApi() {
    // Each accessor forwards to appComponent on every call and throws NullPointerException with
    // this message if it returns null; nothing is cached here.
    return Preconditions.checkNotNull(appComponent.roktApi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Context context() {
    return Preconditions.checkNotNull(appComponent.context(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Logger getLogger() {
    return Preconditions.checkNotNull(appComponent.getLogger(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public RoktAppConfig getRoktAppConfig() {
    return Preconditions.checkNotNull(appComponent.getRoktAppConfig(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PreferenceUtil getPreferenceUtil() {
    return Preconditions.checkNotNull(appComponent.getPreferenceUtil(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public ApplicationStateRepository getApplicationStateBagRepository() {
    return Preconditions.checkNotNull(appComponent.getApplicationStateBagRepository(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public DiagnosticsRequestHandler getDiagnosticRequestHandler() {
    return Preconditions.checkNotNull(appComponent.getDiagnosticRequestHandler(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public EventRequestHandler getEventRequestHandler() {
    return Preconditions.checkNotNull(appComponent.getEventRequestHandler(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public SchedulerProvider getSchedulerProvider() {
    return Preconditions.checkNotNull(appComponent.getSchedulerProvider(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(OverlayActivity overlayActivity) {
    injectOverlayActivity(overlayActivity);
  }

  @Override
  public void inject(Widget widget) {
    injectWidget(widget);
  }

  @Override
  public void inject(LinkActivity linkActivity) {
    injectLinkActivity(linkActivity);
  }

  // Returns the instance it was given; the inject methods ignore that return value.
  private OverlayActivity injectOverlayActivity(OverlayActivity instance) {
    // First use builds the widget view model and every cached dependency it needs; later
    // injections reuse that instance.
    OverlayActivity_MembersInjector.injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
    return instance;
  }

  private Widget injectWidget(Widget instance) {
    Widget_MembersInjector.injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
    return instance;
  }

  private LinkActivity injectLinkActivity(LinkActivity instance) {
    // Link view model is cached, so repeated LinkActivity injections from one component share it.
    LinkActivity_MembersInjector.injectLinkViewModel(instance, linkViewModelProvider.get());
    return instance;
  }

  // Both setters must be called before build(). Each setter, and build() itself, passes the values
  // through Preconditions (checkNotNull, checkBuilderRequirement).
  public static final class Builder {
    private WidgetModule widgetModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Calling a setter again replaces the earlier value; a null argument fails here, not at
     * build().
     */
    public Builder widgetModule(WidgetModule widgetModule) {
      this.widgetModule = Preconditions.checkNotNull(widgetModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public WidgetComponent build() {
      // A setter that was never called leaves its field null. Each field is handed to
      // Preconditions.checkBuilderRequirement together with its class before the constructor runs.
      Preconditions.checkBuilderRequirement(widgetModule, WidgetModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      // Each call creates a new component with its own cached instances, even when the same
      // builder is reused.
      return new DaggerWidgetComponent(widgetModule, appComponent);
    }
  }

  // Lets the AppComponent's repository act as a Provider in the graph; it queries the AppComponent
  // on every get(), and only the cached state bag downstream keeps a result.
  private static class ApplicationStateRepositoryProvider implements Provider<ApplicationStateRepository> {
    private final AppComponent appComponent;

    ApplicationStateRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApplicationStateRepository get() {
      return Preconditions.checkNotNull(appComponent.getApplicationStateBagRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Same pattern as ApplicationStateRepositoryProvider, applied to the logger.
  private static class LoggerProvider implements Provider<Logger> {
    private final AppComponent appComponent;

    LoggerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Logger get() {
      return Preconditions.checkNotNull(appComponent.getLogger(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Same pattern, for the diagnostics request handler.
  private static class DiagnosticsRequestHandlerProvider implements Provider<DiagnosticsRequestHandler> {
    private final AppComponent appComponent;

    DiagnosticsRequestHandlerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public DiagnosticsRequestHandler get() {
      return Preconditions.checkNotNull(appComponent.getDiagnosticRequestHandler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  // Same pattern, for the event request handler.
  private static class EventRequestHandlerProvider implements Provider<EventRequestHandler> {
    private final AppComponent appComponent;

    EventRequestHandlerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public EventRequestHandler get() {
      return Preconditions.checkNotNull(appComponent.getEventRequestHandler(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
