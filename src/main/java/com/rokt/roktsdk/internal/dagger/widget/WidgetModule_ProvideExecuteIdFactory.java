/*
 * Supplies the module's execute id string as a Factory with no upstream providers.
 */
package com.rokt.roktsdk.internal.dagger.widget;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WidgetModule_ProvideExecuteIdFactory implements Factory<String> {
  private final WidgetModule module;

  public WidgetModule_ProvideExecuteIdFactory(WidgetModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideExecuteId(module);
  }

  public static WidgetModule_ProvideExecuteIdFactory create(WidgetModule module) {
    return new WidgetModule_ProvideExecuteIdFactory(module);
  }

  /**
   * Static form used by get(); a null id from the module throws NullPointerException with this
   * message.
   */
  public static String provideExecuteId(WidgetModule instance) {
    return Preconditions.checkNotNull(instance.provideExecuteId(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
