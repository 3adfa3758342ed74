package com.rensavan.feature.invite

/**
 * 取消對應 item 的邀請
 */
private class CancelInviteAction(
    private val vm: InviteHubViewModel,
    private val item: UnifiedInvite,
) : () -> Unit {
    /**
     * Cancels only the captured item, never whichever row is currently selected.
     */
    override fun invoke() {
        vm.cancel(item)
    }
}
