/*
 * Turns a stored chat background id into a layer. An id starting with "http" is shown as a cropped
 * remote image, and any other id maps to one of the preset colors. Both helpers read the same
 * preset list, and unmatched ids fall back to the default chat color.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

import com.rensavan.design.SbColors

/** 聊天背景预设：id 存入偏好，name 为选择面板上的名称，color 为铺底色。 */
data class SbChatBackgroundOption(val id: String, val name: String, val color: Color)

/**
 * The color lookup uses find, so if two presets share an id, only the first one is ever used.
 */
val sbChatBackgrounds: List<SbChatBackgroundOption> = listOf(
    SbChatBackgroundOption(id = "default", name = "默认", color = SbColors.Chat.bg),
    SbChatBackgroundOption(id = "paper", name = "米白", color = SbColors.Neutral.background),
    SbChatBackgroundOption(id = "coral", name = "珊瑚", color = SbColors.Brand.primarySoft),
    SbChatBackgroundOption(id = "green", name = "墨绿", color = SbColors.Brand.secondarySoft),
    SbChatBackgroundOption(id = "mint", name = "薄荷", color = SbColors.Chat.noticeBg),
)

/**
 * A null id, an unknown id or an image URL all resolve to Chat.bg, the same color as "default".
 */
fun chatBackgroundColor(id: String?): Color =
    sbChatBackgrounds.find { it.id == id }?.color ?: SbColors.Chat.bg

/**
 * Only the prefix is checked, so https addresses count as images too, and null gives false.
 */
fun isChatBackgroundImage(id: String?): Boolean = id?.startsWith("http") == true

/**
 * 聊天背景层：id 为图片地址时铺满裁切显示该图，否则铺预设底色（未知 id 用默认色）。
 */
@Composable
fun SbChatBackground(id: String?, modifier: Modifier = Modifier) {
    // Coil's AsyncImage loads the id as its model. ContentScale.Crop fills the bounds and trims
    // any overflow.
    if (isChatBackgroundImage(id)) {
        AsyncImage(
            model = id,
            contentDescription = null,
            modifier = modifier,
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(modifier = modifier.background(chatBackgroundColor(id)))
    }
}
