/*
 * Maps a list index to a key by applying key to the item at that index in items.
 */
package com.rensavan.feature.venue.list

private class VenueListBudgetKeyMapper(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
