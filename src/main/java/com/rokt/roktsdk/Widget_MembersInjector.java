/*
 * Supplies a Widget with its RoktWidgetViewModel for Dagger field injection. It holds one
 * provider, and on each injection it takes a value from that provider and writes it straight into
 * the widget's field.
 */
package com.rokt.roktsdk;

import com.rokt.roktsdk.internal.viewmodel.RoktWidgetViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Widget_MembersInjector implements MembersInjector<Widget> {
  private final Provider<RoktWidgetViewModel> roktWidgetViewModelProvider;

  public Widget_MembersInjector(Provider<RoktWidgetViewModel> roktWidgetViewModelProvider) {
    this.roktWidgetViewModelProvider = roktWidgetViewModelProvider;
  }

  public static MembersInjector<Widget> create(
      Provider<RoktWidgetViewModel> roktWidgetViewModelProvider) {
    return new Widget_MembersInjector(roktWidgetViewModelProvider);
  }

  // This calls get() once for each call, so whether widgets share one view model depends on how
  // the supplied provider was built.
  @Override
  public void injectMembers(Widget instance) {
    injectRoktWidgetViewModel(instance, roktWidgetViewModelProvider.get());
  }

  // Because this assigns the field directly, Widget.roktWidgetViewModel must not be private.
  public static void injectRoktWidgetViewModel(Widget instance,
      RoktWidgetViewModel roktWidgetViewModel) {
    instance.roktWidgetViewModel = roktWidgetViewModel;
  }
}
