package com.rensavan.feature.invite

/**
 * contentType lookup（capture contentType + items）
 */
private class InviteHubItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; null items reach contentType unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
