/*
 * Forwards each entry's destination route, null included, to the wrapped collector; RouteMapFlow
 * wraps its upstream with this.
 */
package com.rensavan.feature

import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.flow.FlowCollector

/** RouteMapFlow 的内部收集器——把 NavBackStackEntry 映射为路由字符串后转发给下游。*/
class RouteMapCollector<T>(
    private val collector: FlowCollector<String?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a NavBackStackEntry throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        val entry = value as NavBackStackEntry
        collector.emit(entry.destination.route)
    }
}
