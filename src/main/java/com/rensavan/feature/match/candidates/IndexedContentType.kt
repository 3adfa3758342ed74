package com.rensavan.feature.match.candidates

/**
 * Same as IndexedKey but for content types; out-of-range indexes throw.
 */
private class IndexedContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
):  (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
