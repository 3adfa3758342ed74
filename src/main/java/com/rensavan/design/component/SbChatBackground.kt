package com.rensavan.design.component

import androidx.compose.ui.graphics.Color

import com.rensavan.design.SbColors

val sbChatBackgrounds: List<SbChatBackgroundOption> = listOf(
    SbChatBackgroundOption(id = "default", name = "默认", color = SbColors.Chat.bg),
    SbChatBackgroundOption(id = "paper", name = "米白", color = SbColors.Neutral.background),
    SbChatBackgroundOption(id = "coral", name = "珊瑚", color = SbColors.Brand.primarySoft),
    SbChatBackgroundOption(id = "green", name = "墨绿", color = SbColors.Brand.secondarySoft),
    SbChatBackgroundOption(id = "mint", name = "薄荷", color = SbColors.Chat.noticeBg),
)

/**
 * A null or unlisted id falls back to Chat.bg, the same colour as "default".
 */
fun chatBackgroundColor(id: String?): Color =
    sbChatBackgrounds.find { it.id == id }?.color ?: SbColors.Chat.bg

/**
 * Any id starting with "http", including "https", counts as an image; such ids match no option, so
 * chatBackgroundColor gives the default.
 */
fun isChatBackgroundImage(id: String?): Boolean = id?.startsWith("http") == true
