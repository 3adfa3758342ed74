/*
 * Ignores the topic item passed in and always returns null.
 */
package com.rensavan.feature.group.detail

/** 默认 contentType：恒返回 null。 */
private object TopicNullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
