/*
 * Turns an index into the key computed from the string there.
 */
package com.rensavan.feature.venue.detail

private class ItemKeyLookup(
    private val items: List<String>,
    private val key: ((String) -> Any),
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
