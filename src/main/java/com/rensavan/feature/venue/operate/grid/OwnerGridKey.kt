package com.rensavan.feature.venue.operate.grid

/**
 * Resolves the caller's key for the item at the given index.
 */
class OwnerGridKey<T>(private val key: (Int, T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * The key receives both index and item; index must lie within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
