package com.rensavan.feature.profile.records.detail

/**
 * Default content type for list items: none.
 */
object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores the item and always returns null.
     */
    override fun invoke(item: Any?): Any? = null
}
