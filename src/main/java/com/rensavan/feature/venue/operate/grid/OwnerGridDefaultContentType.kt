/*
 * Reads items[index], so out-of-range indices throw, then returns null.
 */
package com.rensavan.feature.venue.operate.grid

class OwnerGridDefaultContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
