package com.rensavan.feature.invite

/**
 * 拒絕對應 item 的邀請
 */
private class RejectInviteAction(
    private val vm: InviteHubViewModel,
    private val item: UnifiedInvite,
) : () -> Unit {
    /**
     * Captures the row's item, giving each row a separate reject callback.
     */
    override fun invoke() {
        vm.reject(item)
    }
}
