/*
 * Adapts a per-item content-type function to the index-based form that lazy lists call.
 */
package com.rensavan.feature.coach.booking.order

private class ContentTypeAt(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items.get(index))
    }
}
