/*
 * Key function returning null for every item, whatever is passed in.
 */
package com.rensavan.feature.venue.operate.courts

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
