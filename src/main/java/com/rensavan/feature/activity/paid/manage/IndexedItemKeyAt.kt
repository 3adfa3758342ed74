/*
 * Turns an index into a key by passing that index and its item to key.
 */
package com.rensavan.feature.activity.paid.manage

private class IndexedItemKeyAt(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
