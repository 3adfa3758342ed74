/*
 * Supplies UmengPushAdapter objects through Dagger's Factory interface, using one shared factory
 * that builds a new adapter on each get call.
 */
package com.rensavan.core.push;

import dagger.internal.Factory;

public final class UmengPushAdapter_Factory implements Factory<UmengPushAdapter> {
  @Override
  public UmengPushAdapter get() {
    return newInstance();
  }

  public static UmengPushAdapter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UmengPushAdapter newInstance() {
    return new UmengPushAdapter();
  }

  /**
   * INSTANCE is created the first time create runs, with thread-safe one-time initialization from
   * the JVM's class loading.
   */
  private static final class InstanceHolder {
    static final UmengPushAdapter_Factory INSTANCE = new UmengPushAdapter_Factory();
  }
}
