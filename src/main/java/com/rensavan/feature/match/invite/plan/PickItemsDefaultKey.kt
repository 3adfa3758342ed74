package com.rensavan.feature.match.invite.plan

/**
 * Always returns null, so no item supplies a key of its own.
 */
object PickItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
