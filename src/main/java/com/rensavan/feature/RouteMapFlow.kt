package com.rensavan.feature

import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将上游 Flow<NavBackStackEntry> 映射为 Flow<String?>（route 路由字符串）——对应 Kotlin 协程的 map 操作符语义。
 */
class RouteMapFlow(
    private val upstream: Flow<NavBackStackEntry>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect subscribes to upstream anew and emits one route per entry.
        upstream.collect(RouteMapCollector(collector))
    }
}
