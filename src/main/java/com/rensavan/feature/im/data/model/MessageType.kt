/*
 * Enumerates the kinds of content a chat message can carry.
 */
package com.rensavan.feature.im.data.model

/**
 * 消息类型。
 */
enum class MessageType {
    TEXT,
    IMAGE,
    VIDEO,
    LOCATION,
    SYSTEM,
    /** 分享卡片消息。 */
    SHARE,
}
