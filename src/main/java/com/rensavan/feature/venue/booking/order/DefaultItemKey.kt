package com.rensavan.feature.venue.booking.order

// Default content type for list items: always null.
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so this single object serves lists of any type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
