/*
 * Maps an index to the content type of the item at that index.
 */
package com.rensavan.feature.venue.list

internal class ItemContentTypeAdapter(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
