/*
 * Reads a session id string out of PlacementViewData through the WidgetModule. Each get() fetches
 * the view data from its provider and asks the module again; nothing is kept here, and a null id
 * throws NullPointerException.
 */
package com.rokt.roktsdk.internal.dagger.widget;

import com.rokt.roktsdk.internal.viewdata.PlacementViewData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WidgetModule_ProvideSessionIdFactory implements Factory<String> {
  private final WidgetModule module;

  private final Provider<PlacementViewData> placementViewDataProvider;

  public WidgetModule_ProvideSessionIdFactory(WidgetModule module,
      Provider<PlacementViewData> placementViewDataProvider) {
    this.module = module;
    this.placementViewDataProvider = placementViewDataProvider;
  }

  @Override
  public String get() {
    // The view data is resolved only at this point, not at construction.
    return provideSessionId(module, placementViewDataProvider.get());
  }

  public static WidgetModule_ProvideSessionIdFactory create(WidgetModule module,
      Provider<PlacementViewData> placementViewDataProvider) {
    return new WidgetModule_ProvideSessionIdFactory(module, placementViewDataProvider);
  }

  /**
   * Static form used by get(); the message below is attached to the NullPointerException when the
   * module returns null.
   */
  public static String provideSessionId(WidgetModule instance,
      PlacementViewData placementViewData) {
    return Preconditions.checkNotNull(instance.provideSessionId(placementViewData), "Cannot return null from a non-@Nullable @Provides method");
  }
}
