package com.rensavan.feature.im.chat

/** Default content type for list items: none. */
object ChatScreenItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so items are never split by type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
