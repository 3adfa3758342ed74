package com.rensavan.feature.activity.compose

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffectResult que chama [onValid] com `(id, true)` quando o NumBox
 * sai da composição.
 */
internal class NumBoxDisposeEffect(
    private val onValid: (String, Boolean) -> Unit,
    private val id: String,
) : DisposableEffectResult {
    override fun dispose() {
        // Always reports true on disposal, whatever the box last reported.
        onValid(id, true)
    }
}
