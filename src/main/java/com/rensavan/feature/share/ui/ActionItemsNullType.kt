/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.rensavan.feature.share.ui

private object ActionItemsNullType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
