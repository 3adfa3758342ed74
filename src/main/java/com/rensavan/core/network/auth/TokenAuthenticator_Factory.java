/*
 * Builds TokenAuthenticator instances for Dagger: each get() pulls a TokenRefreshApi and an
 * AuthStateHolder from their providers and passes both to the constructor through newInstance.
 */
package com.rensavan.core.network.auth;

import com.rensavan.core.data.auth.AuthStateHolder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<TokenRefreshApi> refreshApiProvider;

  private final Provider<AuthStateHolder> authStateHolderProvider;

  public TokenAuthenticator_Factory(Provider<TokenRefreshApi> refreshApiProvider,
      Provider<AuthStateHolder> authStateHolderProvider) {
    this.refreshApiProvider = refreshApiProvider;
    this.authStateHolderProvider = authStateHolderProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // Both providers are resolved again on every call and a new authenticator is built each time,
    // so any sharing of the API or holder depends only on how those providers are scoped.
    return newInstance(refreshApiProvider.get(), authStateHolderProvider.get());
  }

  public static TokenAuthenticator_Factory create(
      Provider<TokenRefreshApi> refreshApiProvider,
      Provider<AuthStateHolder> authStateHolderProvider) {
    return new TokenAuthenticator_Factory(refreshApiProvider, authStateHolderProvider);
  }

  public static TokenAuthenticator newInstance(TokenRefreshApi refreshApi,
      AuthStateHolder authStateHolder) {
    return new TokenAuthenticator(refreshApi, authStateHolder);
  }
}
