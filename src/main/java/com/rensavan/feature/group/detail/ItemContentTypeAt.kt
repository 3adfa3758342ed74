/*
 * Turns a per-item contentType function into a per-index lookup over items.
 */
package com.rensavan.feature.group.detail

/** 按位置从 items 列表取 contentType。 */
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
