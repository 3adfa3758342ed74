/*
 * Forwards a no-argument callback to the view model's backToAllMessages.
 */
package com.rensavan.feature.group.detail

private class BackToAllMessagesRef(private val vm: GroupDetailViewModel) : () -> Unit {
    override fun invoke() {
        vm.backToAllMessages()
    }
}
