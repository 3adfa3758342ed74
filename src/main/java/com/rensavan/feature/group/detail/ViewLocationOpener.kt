/*
 * Sets viewingLoc to its bound message, so screens observing that state show that message's
 * location.
 */
package com.rensavan.feature.group.detail

import androidx.compose.runtime.MutableState

private class ViewLocationOpener(private val message: GroupUiMessage, private val viewingLoc: MutableState<GroupUiMessage?>) : () -> Unit {
    override fun invoke() {
        viewingLoc.value = message
    }
}
