/*
 * Key function that ignores its item and always returns null.
 */
package com.rensavan.feature.activity.paid.manage

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
