/*
 * Builds AssetUtil objects from a Context pulled from its Provider at each get(). create() wraps
 * the constructor, and newInstance() takes a Context directly.
 */
package com.rokt.roktsdk.internal.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AssetUtil_Factory implements Factory<AssetUtil> {
  private final Provider<Context> contextProvider;

  public AssetUtil_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetUtil get() {
    // Each call builds a new AssetUtil around the Context the provider returns at that moment.
    return newInstance(contextProvider.get());
  }

  public static AssetUtil_Factory create(Provider<Context> contextProvider) {
    return new AssetUtil_Factory(contextProvider);
  }

  public static AssetUtil newInstance(Context context) {
    return new AssetUtil(context);
  }
}
