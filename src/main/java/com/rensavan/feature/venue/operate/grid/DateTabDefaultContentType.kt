/*
 * Content-type function that ignores its item and always returns null.
 */
package com.rensavan.feature.venue.operate.grid

object DateTabDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
