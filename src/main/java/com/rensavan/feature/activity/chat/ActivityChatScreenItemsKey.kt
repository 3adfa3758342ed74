package com.rensavan.feature.activity.chat

/**
 * Maps a list index to the key of the item at that index.
 */
class ActivityChatScreenItemsKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
  /**
   * i must be a valid index into items, or the lookup throws.
   */
  override fun invoke(i: Int): Any {
    return key(items[i])
  }
}
