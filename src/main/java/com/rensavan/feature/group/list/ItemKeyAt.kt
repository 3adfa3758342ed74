/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.rensavan.feature.group.list

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
