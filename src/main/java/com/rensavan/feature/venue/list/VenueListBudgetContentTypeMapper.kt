/*
 * Adapts an item-based contentType function to take a list index by looking the item up in items
 * first.
 */
package com.rensavan.feature.venue.list

private class VenueListBudgetContentTypeMapper(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
