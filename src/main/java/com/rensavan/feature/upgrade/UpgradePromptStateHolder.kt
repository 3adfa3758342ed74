/*
 * Keeps the current upgrade prompt as observable state, where null means no prompt. Writers
 * replace the value, and readers get a read-only StateFlow.
 */
package com.rensavan.feature.upgrade

import com.rensavan.feature.upgrade.data.UpgradePrompt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UpgradePromptStateHolder {
    private val _prompt = MutableStateFlow<UpgradePrompt?>(null)
    val prompt: StateFlow<UpgradePrompt?> = _prompt.asStateFlow()

    /**
     * Passing null has the same effect as clear().
     */
    fun set(p: UpgradePrompt?) { _prompt.value = p }
    fun clear() { _prompt.value = null }
}
