/*
 * Supplies a widget component's Rokt.RoktEventCallback: each get takes a PlacementStateBag from
 * its provider and hands it to WidgetModule.provideRoktEventCallback. ExecuteRequestHandler stores
 * such a bag, holding the host's callback, under each placement's execute id.
 */
package com.rokt.roktsdk.internal.dagger.widget;

import com.rokt.roktsdk.Rokt;
import com.rokt.roktsdk.internal.widget.PlacementStateBag;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WidgetModule_ProvideRoktEventCallbackFactory implements Factory<Rokt.RoktEventCallback> {
  private final WidgetModule module;

  private final Provider<PlacementStateBag> placementStateBagProvider;

  public WidgetModule_ProvideRoktEventCallbackFactory(WidgetModule module,
      Provider<PlacementStateBag> placementStateBagProvider) {
    this.module = module;
    this.placementStateBagProvider = placementStateBagProvider;
  }

  @Override
  public Rokt.RoktEventCallback get() {
    // The bag is fetched on every get, not when the factory is built.
    return provideRoktEventCallback(module, placementStateBagProvider.get());
  }

  public static WidgetModule_ProvideRoktEventCallbackFactory create(WidgetModule module,
      Provider<PlacementStateBag> placementStateBagProvider) {
    return new WidgetModule_ProvideRoktEventCallbackFactory(module, placementStateBagProvider);
  }

  public static Rokt.RoktEventCallback provideRoktEventCallback(WidgetModule instance,
      PlacementStateBag placementStateBag) {
    // A null callback from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideRoktEventCallback(placementStateBag), "Cannot return null from a non-@Nullable @Provides method");
  }
}
