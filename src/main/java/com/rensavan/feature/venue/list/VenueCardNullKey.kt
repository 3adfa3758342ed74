/*
 * A function that returns null for every item it is given.
 */
package com.rensavan.feature.venue.list

private object VenueCardNullKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
