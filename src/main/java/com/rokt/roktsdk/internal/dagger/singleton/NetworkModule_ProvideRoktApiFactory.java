/*
 * Lets Dagger obtain the RoktAPI from NetworkModule.provideRoktApi(), which receives an
 * OkHttpClient and a base URL string. Both inputs arrive as providers, and get() resolves them on
 * every call. In DaggerAppComponent this factory is wrapped in DoubleCheck over a cached client
 * provider and an uncached base-URL provider. As a result, the API is built once, using the base
 * URL read at that moment.
 */
package com.rokt.roktsdk.internal.dagger.singleton;

import com.rokt.roktsdk.internal.api.RoktAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideRoktApiFactory implements Factory<RoktAPI> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<String> baseUrlProvider;

  public NetworkModule_ProvideRoktApiFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<String> baseUrlProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  // The client is resolved before the base URL, so a failure in the client provider stops the call
  // before AppModule is asked for the URL.
  @Override
  public RoktAPI get() {
    return provideRoktApi(module, okHttpClientProvider.get(), baseUrlProvider.get());
  }

  public static NetworkModule_ProvideRoktApiFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<String> baseUrlProvider) {
    return new NetworkModule_ProvideRoktApiFactory(module, okHttpClientProvider, baseUrlProvider);
  }

  // This static form takes already resolved arguments. If the module returns null, the
  // NullPointerException below is thrown rather than a null API being returned.
  public static RoktAPI provideRoktApi(NetworkModule instance, OkHttpClient okHttpClient,
      String baseUrl) {
    return Preconditions.checkNotNull(instance.provideRoktApi(okHttpClient, baseUrl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
