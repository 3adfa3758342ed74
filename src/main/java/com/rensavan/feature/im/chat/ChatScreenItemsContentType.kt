package com.rensavan.feature.im.chat

import com.rensavan.feature.im.data.model.ChatMessage

/** Maps a list index to the content type of the item at that index. */
class ChatScreenItemsContentType(private val contentType: (ChatMessage) -> Any?, private val items: List<ChatMessage>) : (Int) -> Any? {
        /**
         * i must be a valid index into items, else IndexOutOfBoundsException.
         */
        override fun invoke(i: Int): Any? = contentType(items[i])
    }
