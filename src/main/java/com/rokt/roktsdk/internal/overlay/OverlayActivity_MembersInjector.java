/*
 * Fills the roktWidgetViewModel field of an already constructed OverlayActivity from a Dagger
 * provider: injectMembers fetches the value, and the static helper does the plain field
 * assignment.
 */
package com.rokt.roktsdk.internal.overlay;

import com.rokt.roktsdk.internal.viewmodel.RoktWidgetViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverlayActivity_MembersInjector implements MembersInjector<OverlayActivity> {
  private final Provider<RoktWidgetViewModel> roktWidgetViewModelProvider;

  public OverlayActivity_MembersInjector(
      Provider<RoktWidgetViewModel> roktWidgetViewModelProvider) {
    this.roktWidgetViewModelProvider = roktWidgetViewModelProvider;
  }

  public static MembersInjector<OverlayActivity> create(
      Provider<RoktWidgetViewModel> roktWidgetViewModelProvider) {
    return new OverlayActivity_MembersInjector(roktWidgetViewModelProvider);
  }

  @Override
  public void injectMembers(OverlayActivity instance) {
    // The provider is queried on every injection, so whether repeated injections share one view
    // model depends on how that provider is bound, not on this class.
    injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
  }

  public static void injectRoktWidgetViewModel(
      OverlayActivity instance, RoktWidgetViewModel roktWidgetViewModel) {
    instance.roktWidgetViewModel = roktWidgetViewModel;
  }
}
