/*
 * Gives every index of items a null content type, after reading that item.
 */
package com.rensavan.feature.activity.paid.manage

private class NullIndexedContentTypeAt(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
