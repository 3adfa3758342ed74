/*
 * Turns a per-item key function into a by-index lookup.
 */
package com.rensavan.feature.profile.records.detail

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
