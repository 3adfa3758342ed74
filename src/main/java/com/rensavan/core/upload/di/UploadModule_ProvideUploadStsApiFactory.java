/*
 * Supplies the UploadStsApi binding for Dagger by resolving a RetrofitFactory, an OkHttpClient and
 * a base-URL function, then delegating to provideUploadStsApi on UploadModule.INSTANCE. The result
 * is null-checked before it is returned.
 */
package com.rensavan.core.upload.di;

import com.rensavan.core.network.RetrofitFactory;
import com.rensavan.core.upload.UploadStsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

public final class UploadModule_ProvideUploadStsApiFactory implements Factory<UploadStsApi> {
  private final Provider<RetrofitFactory> factoryProvider;

  private final Provider<OkHttpClient> clientProvider;

  /**
   * Holds a provider of a Function0 returning a String rather than a String, so resolving it
   * yields the function and the base URL itself is never read in this factory.
   */
  private final Provider<Function0<String>> baseUrlProvider;

  public UploadModule_ProvideUploadStsApiFactory(Provider<RetrofitFactory> factoryProvider,
      Provider<OkHttpClient> clientProvider, Provider<Function0<String>> baseUrlProvider) {
    this.factoryProvider = factoryProvider;
    this.clientProvider = clientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public UploadStsApi get() {
    return provideUploadStsApi(factoryProvider.get(), clientProvider.get(), baseUrlProvider.get());
  }

  public static UploadModule_ProvideUploadStsApiFactory create(
      Provider<RetrofitFactory> factoryProvider, Provider<OkHttpClient> clientProvider,
      Provider<Function0<String>> baseUrlProvider) {
    return new UploadModule_ProvideUploadStsApiFactory(factoryProvider, clientProvider, baseUrlProvider);
  }

  public static UploadStsApi provideUploadStsApi(RetrofitFactory factory, OkHttpClient client,
      Function0<String> baseUrl) {
    // A null from the module method makes checkNotNullFromProvides throw a NullPointerException at
    // injection time.
    return Preconditions.checkNotNullFromProvides(UploadModule.INSTANCE.provideUploadStsApi(factory, client, baseUrl));
  }
}
