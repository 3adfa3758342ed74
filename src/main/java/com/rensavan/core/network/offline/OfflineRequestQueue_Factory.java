/*
 * Builds OfflineRequestQueue instances for Dagger, resolving a PendingRequestDao from its provider
 * on each get() and passing it to the queue's constructor.
 */
package com.rensavan.core.network.offline;

import com.rensavan.core.data.db.dao.PendingRequestDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OfflineRequestQueue_Factory implements Factory<OfflineRequestQueue> {
  private final Provider<PendingRequestDao> daoProvider;

  public OfflineRequestQueue_Factory(Provider<PendingRequestDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public OfflineRequestQueue get() {
    // Every call yields a new queue, and two queues share one DAO only if the DAO provider returns
    // the same instance.
    return newInstance(daoProvider.get());
  }

  public static OfflineRequestQueue_Factory create(Provider<PendingRequestDao> daoProvider) {
    return new OfflineRequestQueue_Factory(daoProvider);
  }

  public static OfflineRequestQueue newInstance(PendingRequestDao dao) {
    return new OfflineRequestQueue(dao);
  }
}
