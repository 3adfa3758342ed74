package com.rensavan.feature.invite

import androidx.compose.runtime.MutableState

/**
 * 開啟對應 item 的詳細資料
 */
private class OpenInviteDetailAction(
    private val item: UnifiedInvite,
    private val detailItem: MutableState<UnifiedInvite?>,
) : () -> Unit {
    override fun invoke() {
        // Setting the shared holder selects this item; a later open replaces it.
        detailItem.value = item
    }
}
