/*
 * Holds at most one pending share code for the whole process, exposed as a read-only StateFlow so
 * observers see each replacement or clearing.
 */
package com.rensavan.feature.share.link

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 待处理的分享码，单值：新的 [set] 会覆盖旧值，取用后由调用方 [clear]。
 */
object PendingShareStore {

    private val _code = MutableStateFlow<String?>(null)
    val code: StateFlow<String?> = _code.asStateFlow()

    fun set(code: String) { _code.value = code }

    fun clear() { _code.value = null }
}
