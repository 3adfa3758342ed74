/*
 * Adapts an element-based contentType lambda to the index-based form that items() expects; an
 * index outside items throws.
 */
package com.rensavan.feature.profile.myprofile

/**
 * `LazyListScope.items()` 按索引求 contentType：取 items 中该索引的元素传给 contentType。
 */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
