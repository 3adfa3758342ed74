/*
 * A key function that returns null for any item.
 */
package com.rensavan.feature.coach.booking.order

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
