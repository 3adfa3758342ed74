package com.rensavan.feature.im.chat

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable effect result that marks the ViewModel inactive when the chat
 * screen leaves the composition.
 */
private class ChatInactiveDisposable(private val viewModel: ChatViewModel) :
    DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        viewModel.markInactive()
    }
}
