/*
 * Holds the id of the open conversation as an observable flow, which is null when none is open.
 */
package com.rensavan.feature.im.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 记录当前正在打开的会话 id。
 */
class ActiveChatStore {
    private val _current = MutableStateFlow<String?>(null)
    val current: StateFlow<String?> = _current.asStateFlow()

    /** 设为当前会话。 */
    fun set(conversationId: String) {
        _current.value = conversationId
    }

    /** 仅当传入的就是当前会话时才清空。 */
    fun clear(conversationId: String) {
        // A clear for an id that is no longer current is ignored, so a later set is left in place.
        if (_current.value == conversationId) _current.value = null
    }
}
