package com.rensavan.feature.invite

/**
 * items 的預設 contentType（一律回傳 null）。
 */
private object InviteHubDefaultItemKey : (Any) -> Nothing? {
    /**
     * A null contentType puts every item into one shared reuse type.
     */
    override fun invoke(item: Any): Nothing? = null
}
