/*
 * Supplies the OkHttpClient binding for Dagger by resolving a RetrofitFactory and delegating to
 * provideOkHttpClient on NetworkModule.INSTANCE.
 */
package com.rensavan.core.network.di;

import com.rensavan.core.network.RetrofitFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<RetrofitFactory> factoryProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<RetrofitFactory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(factoryProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<RetrofitFactory> factoryProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(factoryProvider);
  }

  public static OkHttpClient provideOkHttpClient(RetrofitFactory factory) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a missing client fails here at injection rather than at first use.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(factory));
  }
}
