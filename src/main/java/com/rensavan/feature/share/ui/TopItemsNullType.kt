/*
 * Returns null for any item, so every item gets the same content type.
 */
package com.rensavan.feature.share.ui

private object TopItemsNullType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
