package com.rensavan.feature.activity.chat

/**
 * Maps a list index to the content type of the item at that index.
 */
class ActivityChatScreenItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  /**
   * i must be a valid index into items, or the lookup throws.
   */
  override fun invoke(i: Int): Any? {
    return contentType(items[i])
  }
}
