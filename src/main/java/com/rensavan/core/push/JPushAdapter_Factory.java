/*
 * Supplies JPushAdapter objects through Dagger's Factory interface; create returns one shared
 * factory, and get delegates to newInstance.
 */
package com.rensavan.core.push;

import dagger.internal.Factory;

public final class JPushAdapter_Factory implements Factory<JPushAdapter> {
  @Override
  public JPushAdapter get() {
    return newInstance();
  }

  public static JPushAdapter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Each call builds a fresh adapter, since nothing is cached here.
   */
  public static JPushAdapter newInstance() {
    return new JPushAdapter();
  }

  private static final class InstanceHolder {
    static final JPushAdapter_Factory INSTANCE = new JPushAdapter_Factory();
  }
}
