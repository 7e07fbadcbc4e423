/*
 * Supplies the module's Activity as a Factory, taking no input from other providers.
 */
package com.rokt.roktsdk.internal.dagger.widget;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WidgetModule_ProvideActivityFactory implements Factory<Activity> {
  private final WidgetModule module;

  public WidgetModule_ProvideActivityFactory(WidgetModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return provideActivity(module);
  }

  public static WidgetModule_ProvideActivityFactory create(WidgetModule module) {
    return new WidgetModule_ProvideActivityFactory(module);
  }

  /**
   * Static form used by get(); a null from the module throws NullPointerException with the message
   * below.
   */
  public static Activity provideActivity(WidgetModule instance) {
    return Preconditions.checkNotNull(instance.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
