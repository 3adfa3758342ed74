/*
 * Fits the contentType parameter of ActivityChatScreenItemsContentType and returns null for every
 * item.
 */
package com.rensavan.feature.activity.chat

object ActivityChatScreenNullItemType : (Any?) -> Any? {
  override fun invoke(it: Any?): Nothing? = null
}
