package com.rensavan.feature.match.invite.plan

/**
 * Always returns null, whatever the order item passed in.
 */
object OtherItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
