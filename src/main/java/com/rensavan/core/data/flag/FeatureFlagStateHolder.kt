/*
 * Holds feature flags in an observable map that callers replace whole, never merge, and query by
 * key.
 */
package com.rensavan.core.data.flag

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FeatureFlagStateHolder {
    private val _flags = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val flags: StateFlow<Map<String, Boolean>> = _flags.asStateFlow()

    fun update(newFlags: Map<String, Boolean>) {
        _flags.value = newFlags
    }

    /**
     * A key missing from the current map reads as false.
     */
    fun isEnabled(key: String): Boolean = _flags.value[key] ?: false
}
