/*
 * Ignores whatever item is passed in and always returns null.
 */
package com.rensavan.feature.group.detail

/** 默认 contentType：恒返回 null。 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
