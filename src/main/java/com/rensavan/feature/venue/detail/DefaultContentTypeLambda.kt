package com.rensavan.feature.venue.detail

// Content type used when none is given: null for every item.
private object DefaultContentTypeLambda : (Any?) -> Any? {
    /**
     * Returning null puts every item in the same content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
