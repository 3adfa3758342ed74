/*
 * Collects navigation back stack entries and records each emitted destination route to the
 * diagnostics recorder.
 */
package com.rensavan.feature

import androidx.navigation.NavBackStackEntry
import com.rensavan.core.diag.DiagRecorder
import kotlinx.coroutines.flow.FlowCollector

/** 路由切换落诊断。 */
internal object NavRouteLogger : FlowCollector<NavBackStackEntry> {
    override suspend fun emit(value: NavBackStackEntry) {
        DiagRecorder.nav(value.destination.route)
    }
}
