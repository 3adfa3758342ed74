package com.rensavan.feature.venue.list

/** Content type that gives every list item no specific type. */
internal object ItemsNullContentType : Function1<Any?, Nothing?> {

    /**
     * Ignores its argument, so every item shares the single null content type.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
