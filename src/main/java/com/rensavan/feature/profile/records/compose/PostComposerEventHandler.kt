/*
 * Routes a composer event: Done calls onDone, and Toast stores its message in the shared toast
 * state.
 */
package com.rensavan.feature.profile.records.compose

internal suspend fun handlePostComposerEvent(
    event: PostComposerEvent,
    onDone: () -> Unit,
    toastMsg: androidx.compose.runtime.MutableState<String?>,
) {
    when (event) {
        PostComposerEvent.Done -> onDone()
        is PostComposerEvent.Toast -> toastMsg.value = event.message
    }
}
