/*
 * Builds RoktWidgetViewModel instances for Dagger from eight providers: placement view data, a
 * footer view model, a view error handler, a widget event handler, a diagnostics request handler,
 * a placement view callback, a navigation manager and a Rokt event callback. Calling get draws one
 * value from each provider and forwards them, in constructor order, through newInstance. The
 * static create method wraps the providers in a new factory. By contrast, newInstance constructs
 * the view model directly from ready values, so code that already holds the dependencies can skip
 * the providers entirely.
 */
package com.rokt.roktsdk.internal.viewmodel;

import com.rokt.roktsdk.Rokt;
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler;
import com.rokt.roktsdk.internal.requestutils.PlacementViewCallBack;
import com.rokt.roktsdk.internal.requestutils.WidgetEventHandler;
import com.rokt.roktsdk.internal.util.NavigationManager;
import com.rokt.roktsdk.internal.util.ViewErrorHandler;
import com.rokt.roktsdk.internal.viewdata.PlacementViewData;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoktWidgetViewModel_Factory implements Factory<RoktWidgetViewModel> {
  private final Provider<PlacementViewData> placementViewDataProvider;

  private final Provider<FooterViewModel> footerViewModelProvider;

  private final Provider<ViewErrorHandler> viewErrorHandlerProvider;

  private final Provider<WidgetEventHandler> eventHandlerProvider;

  private final Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider;

  private final Provider<PlacementViewCallBack> placementViewCallBackProvider;

  private final Provider<NavigationManager> navigationManagerProvider;

  /**
   * This is the one dependency whose type is nested in the Rokt class outside the internal
   * packages; every other type here comes from an internal package.
   */
  private final Provider<Rokt.RoktEventCallback> roktEventCallbackProvider;

  public RoktWidgetViewModel_Factory(Provider<PlacementViewData> placementViewDataProvider,
      Provider<FooterViewModel> footerViewModelProvider,
      Provider<ViewErrorHandler> viewErrorHandlerProvider,
      Provider<WidgetEventHandler> eventHandlerProvider,
      Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider,
      Provider<PlacementViewCallBack> placementViewCallBackProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<Rokt.RoktEventCallback> roktEventCallbackProvider) {
    this.placementViewDataProvider = placementViewDataProvider;
    this.footerViewModelProvider = footerViewModelProvider;
    this.viewErrorHandlerProvider = viewErrorHandlerProvider;
    this.eventHandlerProvider = eventHandlerProvider;
    this.diagnosticsRequestHandlerProvider = diagnosticsRequestHandlerProvider;
    this.placementViewCallBackProvider = placementViewCallBackProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.roktEventCallbackProvider = roktEventCallbackProvider;
  }

  @Override
  public RoktWidgetViewModel get() {
    // Each call builds a fresh RoktWidgetViewModel with new, but the eight dependencies are
    // whatever their providers return. Two view models may therefore share a handler if its
    // provider hands out one instance. Providers are queried left to right, and one that throws
    // stops the rest from being asked.
    return newInstance(placementViewDataProvider.get(), footerViewModelProvider.get(), viewErrorHandlerProvider.get(), eventHandlerProvider.get(), diagnosticsRequestHandlerProvider.get(), placementViewCallBackProvider.get(), navigationManagerProvider.get(), roktEventCallbackProvider.get());
  }

  public static RoktWidgetViewModel_Factory create(
      Provider<PlacementViewData> placementViewDataProvider,
      Provider<FooterViewModel> footerViewModelProvider,
      Provider<ViewErrorHandler> viewErrorHandlerProvider,
      Provider<WidgetEventHandler> eventHandlerProvider,
      Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider,
      Provider<PlacementViewCallBack> placementViewCallBackProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<Rokt.RoktEventCallback> roktEventCallbackProvider) {
    return new RoktWidgetViewModel_Factory(placementViewDataProvider, footerViewModelProvider, viewErrorHandlerProvider, eventHandlerProvider, diagnosticsRequestHandlerProvider, placementViewCallBackProvider, navigationManagerProvider, roktEventCallbackProvider);
  }

  /**
   * Takes already built values in the same order as the constructor call it makes. A change to the
   * RoktWidgetViewModel constructor signature therefore needs a matching change to this parameter
   * list and to the argument list in get.
   */
  public static RoktWidgetViewModel newInstance(PlacementViewData placementViewData,
      FooterViewModel footerViewModel, ViewErrorHandler viewErrorHandler,
      WidgetEventHandler eventHandler,
      DiagnosticsRequestHandler diagnosticsRequestHandler,
      PlacementViewCallBack placementViewCallBack, NavigationManager navigationManager,
      Rokt.RoktEventCallback roktEventCallback) {
    return new RoktWidgetViewModel(placementViewData, footerViewModel, viewErrorHandler, eventHandler, diagnosticsRequestHandler, placementViewCallBack, navigationManager, roktEventCallback);
  }
}
