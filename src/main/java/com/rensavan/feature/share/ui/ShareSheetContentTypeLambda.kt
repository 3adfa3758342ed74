/*
 * Turns a function that gives a content type for a chat target into one that takes a list index.
 */
package com.rensavan.feature.share.ui

private class ShareSheetContentTypeLambda(
    private val contentType: (ShareChatTarget) -> Any?,
    private val items: List<ShareChatTarget>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
