/*
 * Builds a PlacementStateBag by handing an ApplicationStateRepository to the WidgetModule. The
 * factory keeps no instance, so each get() resolves the repository and calls the module again; any
 * caching comes from a wrapper such as DoubleCheck. A null result from the module is rejected
 * before it reaches callers.
 */
package com.rokt.roktsdk.internal.dagger.widget;

import com.rokt.roktsdk.internal.widget.ApplicationStateRepository;
import com.rokt.roktsdk.internal.widget.PlacementStateBag;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WidgetModule_ProvideExecuteStateBagFactory implements Factory<PlacementStateBag> {
  private final WidgetModule module;

  private final Provider<ApplicationStateRepository> applicationStateRepositoryProvider;

  public WidgetModule_ProvideExecuteStateBagFactory(WidgetModule module,
      Provider<ApplicationStateRepository> applicationStateRepositoryProvider) {
    this.module = module;
    this.applicationStateRepositoryProvider = applicationStateRepositoryProvider;
  }

  @Override
  public PlacementStateBag get() {
    // The repository is resolved here, at get() time, not when the factory is created.
    return provideExecuteStateBag(module, applicationStateRepositoryProvider.get());
  }

  public static WidgetModule_ProvideExecuteStateBagFactory create(WidgetModule module,
      Provider<ApplicationStateRepository> applicationStateRepositoryProvider) {
    return new WidgetModule_ProvideExecuteStateBagFactory(module, applicationStateRepositoryProvider);
  }

  /**
   * Static form used by get(); throws NullPointerException with the message below if the module
   * returns null.
   */
  public static PlacementStateBag provideExecuteStateBag(WidgetModule instance,
      ApplicationStateRepository applicationStateRepository) {
    return Preconditions.checkNotNull(instance.provideExecuteStateBag(applicationStateRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
