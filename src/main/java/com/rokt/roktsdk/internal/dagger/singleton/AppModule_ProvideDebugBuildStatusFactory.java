/*
 * Dagger Factory for the Boolean from AppModule.provideDebugBuildStatus. Get boxes the primitive
 * that the static helper returns and asks the module again on each call.
 */
package com.rokt.roktsdk.internal.dagger.singleton;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideDebugBuildStatusFactory implements Factory<Boolean> {
  private final AppModule module;

  public AppModule_ProvideDebugBuildStatusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    return provideDebugBuildStatus(module);
  }

  public static AppModule_ProvideDebugBuildStatusFactory create(AppModule module) {
    return new AppModule_ProvideDebugBuildStatusFactory(module);
  }

  // No null check here, because the helper returns a primitive boolean.
  public static boolean provideDebugBuildStatus(AppModule instance) {
    return instance.provideDebugBuildStatus();
  }
}
