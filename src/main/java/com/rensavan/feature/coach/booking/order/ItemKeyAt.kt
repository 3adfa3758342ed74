/*
 * Maps a list index to that item's key using the given key function.
 */
package com.rensavan.feature.coach.booking.order

private class ItemKeyAt(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key(this.items.get(index))
    }
}
