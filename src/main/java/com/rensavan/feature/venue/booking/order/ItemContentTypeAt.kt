/*
 * Turns a per-item content-type function into an index-based lookup over a fixed list, by applying
 * contentType to items[index]; an index outside the list throws.
 */
package com.rensavan.feature.venue.booking.order

class ItemContentTypeAt<T : Any>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
