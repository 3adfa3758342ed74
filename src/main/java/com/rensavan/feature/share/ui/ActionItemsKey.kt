/*
 * Turns a per-action key function into an index-to-key lookup over a fixed action list.
 */
package com.rensavan.feature.share.ui

import com.rensavan.feature.share.social.SheetAction

private class ActionItemsKey(
    private val key: (SheetAction) -> Any,
    private val items: List<SheetAction>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
