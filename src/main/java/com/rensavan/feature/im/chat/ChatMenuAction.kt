/*
 * Defines four constants with no fields or behavior of their own.
 */
package com.rensavan.feature.im.chat

enum class ChatMenuAction {
    PIN,
    MUTE,
    SEARCH,
    BACKGROUND
}
