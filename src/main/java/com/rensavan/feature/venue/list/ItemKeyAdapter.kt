/*
 * Maps an index to the key of the item at that index.
 */
package com.rensavan.feature.venue.list

internal class ItemKeyAdapter(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
