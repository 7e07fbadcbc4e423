/*
 * Lets Dagger obtain the RoktAppConfig from AppModule.provideRoktAppConfig(). Nothing is cached
 * here, so each get() call asks the module again.
 */
package com.rokt.roktsdk.internal.dagger.singleton;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideRoktAppConfigFactory implements Factory<RoktAppConfig> {
  private final AppModule module;

  public AppModule_ProvideRoktAppConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RoktAppConfig get() {
    return provideRoktAppConfig(module);
  }

  public static AppModule_ProvideRoktAppConfigFactory create(AppModule module) {
    return new AppModule_ProvideRoktAppConfigFactory(module);
  }

  // DaggerAppComponent.getRoktAppConfig() calls this directly. A null return from the module
  // throws a NullPointerException instead of being passed on.
  public static RoktAppConfig provideRoktAppConfig(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideRoktAppConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
