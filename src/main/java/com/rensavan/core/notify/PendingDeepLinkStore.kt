/*
 * Holds at most one pending deep link per process as a StateFlow; set overwrites any earlier value
 * and clear resets it to null.
 */
package com.rensavan.core.notify

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 进程内待处理的通知深链;[set] 写入,[clear] 清空,通过 [link] 订阅。
 */
object PendingDeepLinkStore {
    private val _link = MutableStateFlow<String?>(null)
    val link: StateFlow<String?> = _link.asStateFlow()

    fun set(l: String) { _link.value = l }
    fun clear() { _link.value = null }
}
