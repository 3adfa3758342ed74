/*
 * Hands out DeepLinkResolver objects through Dagger's Factory interface, using one shared factory
 * that builds a new resolver on each get call.
 */
package com.rensavan.core.push;

import dagger.internal.Factory;

public final class DeepLinkResolver_Factory implements Factory<DeepLinkResolver> {
  @Override
  public DeepLinkResolver get() {
    return newInstance();
  }

  public static DeepLinkResolver_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeepLinkResolver newInstance() {
    return new DeepLinkResolver();
  }

  /**
   * The holder class is initialized only when create first reads INSTANCE, and the JVM makes that
   * one-time initialization thread-safe.
   */
  private static final class InstanceHolder {
    static final DeepLinkResolver_Factory INSTANCE = new DeepLinkResolver_Factory();
  }
}
