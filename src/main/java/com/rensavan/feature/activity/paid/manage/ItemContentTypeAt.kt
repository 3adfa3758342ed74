/*
 * Maps an index to the content type that contentType computes from the item stored there.
 */
package com.rensavan.feature.activity.paid.manage

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
