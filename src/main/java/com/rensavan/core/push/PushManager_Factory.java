/*
 * Builds PushManager objects from five injected providers: context, the two push adapters, the
 * deep-link resolver and the logger. A factory is made with create, and on each get it pulls one
 * value from every provider and passes them to newInstance, which calls the constructor.
 */
package com.rensavan.core.push;

import android.content.Context;

import com.rensavan.core.common.util.SbLog;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushManager_Factory implements Factory<PushManager> {
  /**
   * Providers, not resolved values, are kept so that each get call fetches its dependencies fresh.
   */
  private final Provider<Context> contextProvider;

  private final Provider<JPushAdapter> jpushProvider;

  private final Provider<UmengPushAdapter> umengProvider;

  private final Provider<DeepLinkResolver> deepLinkResolverProvider;

  private final Provider<SbLog> logProvider;

  public PushManager_Factory(Provider<Context> contextProvider,
      Provider<JPushAdapter> jpushProvider, Provider<UmengPushAdapter> umengProvider,
      Provider<DeepLinkResolver> deepLinkResolverProvider, Provider<SbLog> logProvider) {
    this.contextProvider = contextProvider;
    this.jpushProvider = jpushProvider;
    this.umengProvider = umengProvider;
    this.deepLinkResolverProvider = deepLinkResolverProvider;
    this.logProvider = logProvider;
  }

  @Override
  public PushManager get() {
    // The arguments must stay in the PushManager constructor's parameter order, since newInstance
    // passes them on in that order.
    return newInstance(contextProvider.get(), jpushProvider.get(), umengProvider.get(), deepLinkResolverProvider.get(), logProvider.get());
  }

  /**
   * Because this factory holds providers, create makes a new factory on each call rather than
   * returning a shared one.
   */
  public static PushManager_Factory create(Provider<Context> contextProvider,
      Provider<JPushAdapter> jpushProvider, Provider<UmengPushAdapter> umengProvider,
      Provider<DeepLinkResolver> deepLinkResolverProvider, Provider<SbLog> logProvider) {
    return new PushManager_Factory(contextProvider, jpushProvider, umengProvider, deepLinkResolverProvider, logProvider);
  }

  public static PushManager newInstance(Context context, JPushAdapter jpush,
      UmengPushAdapter umeng, DeepLinkResolver deepLinkResolver, SbLog log) {
    return new PushManager(context, jpush, umeng, deepLinkResolver, log);
  }
}
