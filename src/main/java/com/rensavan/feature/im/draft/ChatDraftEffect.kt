package com.rensavan.feature.im.draft

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * Restores the saved draft for [chatKey] from [store] when the chat screen opens and persists
 * the current [input] text 500ms after the last change, plus once more on dispose with the
 * latest text. The latest text is read via `rememberUpdatedState` so the dispose handler sees
 * the up-to-date value without restarting the effect on every keystroke.
 *
 * [onRestore] is only invoked with a non-empty draft that arrives while the field is still
 * empty; text typed before the restore finishes takes precedence.
 *
 * Koin-injects the store by default; callers can pass an explicit [store].
 */
@Composable
fun ChatDraftEffect(
    chatKey: String,
    input: TextFieldValue,
    onRestore: (TextFieldValue) -> Unit,
    store: ChatDraftStore = koinInject(),
) {
    // Only allow a save after the restore step has finished — otherwise the very first
    // debounced write would run (with the empty pre-restore `input.text`) before
    // [store.read] resolves and could clobber a real saved draft with "".
    val isReady = remember(chatKey) { mutableStateOf(false) }
    val latestText = rememberUpdatedState(input.text)

    LaunchedEffect(chatKey) {
        val saved = store.read(chatKey)
        // Reads latestText rather than input, because input captured when this coroutine launched
        // would miss anything typed while read was suspended.
        if (!saved.isNullOrEmpty() && latestText.value.isEmpty()) {
            onRestore(TextFieldValue(saved, TextRange(saved.length)))
        }
        // Set even when nothing was restored, so saving starts for chats without a draft.
        isReady.value = true
    }

    // Restarting on every text change cancels the pending delay, so only text left unchanged for
    // 500ms is written. The isReady key makes the first save run once restore completes.
    LaunchedEffect(chatKey, isReady.value, input.text) {
        if (!isReady.value) return@LaunchedEffect
        delay(500L)
        store.save(chatKey, input.text)
    }

    // Keyed on chatKey, so switching chats disposes and saves under the previous key.
    DisposableEffect(chatKey) {
        onDispose {
            if (isReady.value) {
                store.save(chatKey, latestText.value)
            }
        }
    }
}
