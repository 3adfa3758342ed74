package com.rensavan.feature.im.chat

import com.rensavan.feature.im.data.model.ChatMessage

/** Maps a list index to the key of the item at that index. */
class ChatScreenItemsKey(private val key: (ChatMessage) -> Any, private val items: List<ChatMessage>) : (Int) -> Any {
        /**
         * i must be a valid index into items, else IndexOutOfBoundsException.
         */
        override fun invoke(i: Int): Any = key(items[i])
    }
