/*
 * Creates UploadManager instances for Dagger from an Android Context and an UploadStsApi, both
 * resolved from their providers on each get() and passed to the constructor through newInstance.
 */
package com.rensavan.core.upload;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UploadManager_Factory implements Factory<UploadManager> {
  private final Provider<Context> contextProvider;

  private final Provider<UploadStsApi> stsApiProvider;

  public UploadManager_Factory(Provider<Context> contextProvider,
      Provider<UploadStsApi> stsApiProvider) {
    this.contextProvider = contextProvider;
    this.stsApiProvider = stsApiProvider;
  }

  @Override
  public UploadManager get() {
    return newInstance(contextProvider.get(), stsApiProvider.get());
  }

  public static UploadManager_Factory create(Provider<Context> contextProvider,
      Provider<UploadStsApi> stsApiProvider) {
    return new UploadManager_Factory(contextProvider, stsApiProvider);
  }

  /**
   * Being static and taking already-resolved values, newInstance builds a manager without any
   * provider; get() reaches the constructor only through it.
   */
  public static UploadManager newInstance(Context context, UploadStsApi stsApi) {
    return new UploadManager(context, stsApi);
  }
}
