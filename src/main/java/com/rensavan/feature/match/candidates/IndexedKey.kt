package com.rensavan.feature.match.candidates

/**
 * Turns a key-by-item function into key-by-index; index must be inside items.
 */
private class IndexedKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
):  (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
