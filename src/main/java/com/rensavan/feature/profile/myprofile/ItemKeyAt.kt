package com.rensavan.feature.profile.myprofile

/**
 * `LazyListScope.items()` 按索引求 key：取 items 中该索引的元素传给 key。
 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items' bounds, or the list access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
