/*
 * Function object whose invocation calls show() on the given GuestLoginPromptState.
 */
package com.rensavan.feature

import com.rensavan.feature.guest.ui.GuestLoginPromptState

private class GuestLoginPromptShow17(private val receiver: GuestLoginPromptState) : () -> Unit {
    override fun invoke() {
        receiver.show()
    }
}
