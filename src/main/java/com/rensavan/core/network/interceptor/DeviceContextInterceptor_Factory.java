/*
 * Builds DeviceContextInterceptor instances for Dagger from a provider of a Kotlin Function0 that
 * yields a DeviceContext.
 */
package com.rensavan.core.network.interceptor;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

public final class DeviceContextInterceptor_Factory implements Factory<DeviceContextInterceptor> {
  private final Provider<Function0<DeviceContext>> deviceContextProvider;

  public DeviceContextInterceptor_Factory(
      Provider<Function0<DeviceContext>> deviceContextProvider) {
    this.deviceContextProvider = deviceContextProvider;
  }

  @Override
  public DeviceContextInterceptor get() {
    // The provider returns the Function0 itself, not a DeviceContext value, and nothing here
    // invokes it, so no context is produced while the interceptor is being built.
    return newInstance(deviceContextProvider.get());
  }

  public static DeviceContextInterceptor_Factory create(
      Provider<Function0<DeviceContext>> deviceContextProvider) {
    return new DeviceContextInterceptor_Factory(deviceContextProvider);
  }

  public static DeviceContextInterceptor newInstance(
      Function0<DeviceContext> deviceContext) {
    return new DeviceContextInterceptor(deviceContext);
  }
}
