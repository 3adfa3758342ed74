/*
 * Turns an index into the content type of the string at that position.
 */
package com.rensavan.feature.venue.detail

private class ItemContentTypeLookup(
    private val items: List<String>,
    private val contentType: ((String) -> Any?),
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
