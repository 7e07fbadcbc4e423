/*
 * Dagger Factory for the Context binding: get calls AppModule.context through the static helper
 * each time, and the factory keeps no value between calls.
 */
package com.rokt.roktsdk.internal.dagger.singleton;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return context(module);
  }

  public static AppModule_ContextFactory create(AppModule module) {
    return new AppModule_ContextFactory(module);
  }

  // A null from the module throws NullPointerException with this message instead of entering the
  // graph.
  public static Context context(AppModule instance) {
    return Preconditions.checkNotNull(instance.context(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
