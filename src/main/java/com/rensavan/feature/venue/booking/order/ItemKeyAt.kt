/*
 * Turns a per-item key function into an index-based lookup over a fixed list, by applying key to
 * items[index].
 */
package com.rensavan.feature.venue.booking.order

class ItemKeyAt<T : Any>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
