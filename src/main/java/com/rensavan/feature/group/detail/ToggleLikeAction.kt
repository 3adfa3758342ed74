/*
 * Calls toggleLike on the view model for its bound message.
 */
package com.rensavan.feature.group.detail

private class ToggleLikeAction(private val vm: GroupDetailViewModel, private val message: GroupUiMessage) : () -> Unit {
    override fun invoke() {
        vm.toggleLike(message)
    }
}
