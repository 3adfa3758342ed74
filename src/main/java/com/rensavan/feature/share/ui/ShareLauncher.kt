package com.rensavan.feature.share.ui

class ShareLauncher(
    private val onOpen: (ShareTargetRef) -> Unit,
) {
    /**
     * Passes type and id unchecked; any validation is left to onOpen.
     */
    fun open(type: String, id: String) = onOpen(ShareTargetRef(type, id))
}
