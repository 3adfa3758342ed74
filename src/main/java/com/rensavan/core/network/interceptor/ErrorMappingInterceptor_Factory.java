/*
 * Dagger factory for ErrorMappingInterceptor, which takes no dependencies, so each get() simply
 * constructs a new interceptor.
 */
package com.rensavan.core.network.interceptor;

import dagger.internal.Factory;

public final class ErrorMappingInterceptor_Factory implements Factory<ErrorMappingInterceptor> {
  @Override
  public ErrorMappingInterceptor get() {
    return newInstance();
  }

  public static ErrorMappingInterceptor_Factory create() {
    // Because the factory holds no state, create() returns one shared instance kept in
    // InstanceHolder and initialized on first access.
    return InstanceHolder.INSTANCE;
  }

  public static ErrorMappingInterceptor newInstance() {
    return new ErrorMappingInterceptor();
  }

  private static final class InstanceHolder {
    static final ErrorMappingInterceptor_Factory INSTANCE = new ErrorMappingInterceptor_Factory();
  }
}
