package com.rensavan.feature.invite

/**
 * 接受對應 item 的邀請
 */
private class AcceptInviteAction(
    private val vm: InviteHubViewModel,
    private val item: UnifiedInvite,
) : () -> Unit {
    /**
     * Binds one item so each row gets its own no-argument accept callback.
     */
    override fun invoke() {
        vm.accept(item)
    }
}
