/*
 * Turns a per-action content-type function into an index lookup over a fixed action list.
 */
package com.rensavan.feature.share.ui

import com.rensavan.feature.share.social.SheetAction

private class ActionItemsContentType(
    private val contentType: (SheetAction) -> Any?,
    private val items: List<SheetAction>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
