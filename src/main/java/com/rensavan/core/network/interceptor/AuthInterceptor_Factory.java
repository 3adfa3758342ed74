/*
 * Creates AuthInterceptor instances for Dagger, fetching the AuthStateHolder from its provider on
 * each get() and passing it to the interceptor's constructor.
 */
package com.rensavan.core.network.interceptor;

import com.rensavan.core.data.auth.AuthStateHolder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<AuthStateHolder> authStateHolderProvider;

  public AuthInterceptor_Factory(Provider<AuthStateHolder> authStateHolderProvider) {
    this.authStateHolderProvider = authStateHolderProvider;
  }

  @Override
  public AuthInterceptor get() {
    // The holder is resolved per call, so each returned interceptor receives whatever instance the
    // provider yields at that moment.
    return newInstance(authStateHolderProvider.get());
  }

  public static AuthInterceptor_Factory create(
      Provider<AuthStateHolder> authStateHolderProvider) {
    return new AuthInterceptor_Factory(authStateHolderProvider);
  }

  public static AuthInterceptor newInstance(AuthStateHolder authStateHolder) {
    return new AuthInterceptor(authStateHolder);
  }
}
