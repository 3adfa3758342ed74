/*
 * One-shot results of the finish screen: a published record id, or notice that the route was
 * saved.
 */
package com.rensavan.feature.route.finish

/** 结束页一次性事件 */
sealed interface FinishEvent {
    data class Published(val recordId: String) : FinishEvent
    data object RouteSaved : FinishEvent
}
