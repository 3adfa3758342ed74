/*
 * Returns null as the content type for every item given.
 */
package com.rensavan.feature.activity.mine

private object ItemContentTypeDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
