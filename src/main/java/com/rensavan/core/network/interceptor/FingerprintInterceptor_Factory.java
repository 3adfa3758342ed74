/*
 * Creates FingerprintInterceptor instances for Dagger by resolving a FingerprintProvider on each
 * get() and handing it to the interceptor's constructor.
 */
package com.rensavan.core.network.interceptor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FingerprintInterceptor_Factory implements Factory<FingerprintInterceptor> {
  private final Provider<FingerprintProvider> fingerprintProviderProvider;

  public FingerprintInterceptor_Factory(
      Provider<FingerprintProvider> fingerprintProviderProvider) {
    this.fingerprintProviderProvider = fingerprintProviderProvider;
  }

  @Override
  public FingerprintInterceptor get() {
    return newInstance(fingerprintProviderProvider.get());
  }

  public static FingerprintInterceptor_Factory create(
      Provider<FingerprintProvider> fingerprintProviderProvider) {
    // create() only wraps the provider; no FingerprintProvider is resolved until get() runs, so
    // building the factory does not create its dependency.
    return new FingerprintInterceptor_Factory(fingerprintProviderProvider);
  }

  public static FingerprintInterceptor newInstance(
      FingerprintProvider fingerprintProvider) {
    return new FingerprintInterceptor(fingerprintProvider);
  }
}
