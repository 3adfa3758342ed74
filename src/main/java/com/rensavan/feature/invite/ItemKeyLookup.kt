package com.rensavan.feature.invite

/**
 * key lookup（capture key + items）
 */
private class InviteHubItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws; LazyList requires every returned key to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
