/*
 * Wraps a login prompt state as a no-argument function that shows the prompt.
 */
package com.rensavan.feature

import com.rensavan.feature.guest.ui.GuestLoginPromptState

internal class ShowLoginPromptRef2(
    private val `receiver`: GuestLoginPromptState,
) : () -> Unit {
    override fun invoke() {
        `receiver`.show()
    }
}
