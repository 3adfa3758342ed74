/*
 * Maps an index to the key computed from that index's item.
 */
package com.rensavan.feature.activity.paid.manage

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
