/*
 * Draws one text chat message. A recalled message becomes a grey one-line notice worded by who
 * sent it. Otherwise the text sits in a rounded bubble whose colour and sharp corner depend on
 * isSelf.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 文本聊天气泡。自己发的用 selfColor 铺底、靠发送方一侧的上角收尖；对方的用 Chat.other。
 * 已撤回的消息不显示原文，只显示灰色「消息已撤回」。
 */
@Composable
fun SbChatBubble(
    text: String,
    isSelf: Boolean,
    selfColor: Color,
    recalled: Boolean = false,
) {
    if (recalled) {
        Text(
            text = if (isSelf) "你撤回了一条消息" else "对方撤回了一条消息",
            color = SbColors.Neutral.ink3,
            style = SbTypeGenerated.labelMd,
            modifier = Modifier.padding(vertical = 4.dp),
        )
        // The bubble below is skipped entirely for recalled messages, so their text is never
        // shown.
        return
    }
    // The corner next to the sender's side stays sharp, pointing the bubble at its avatar.
    val shape = if (isSelf) {
        RoundedCornerShape(topStart = 14.dp, topEnd = 4.dp, bottomEnd = 14.dp, bottomStart = 14.dp)
    } else {
        RoundedCornerShape(topStart = 4.dp, topEnd = 14.dp, bottomEnd = 14.dp, bottomStart = 14.dp)
    }
    // Width is capped at 280 dp so long text wraps. Clip comes before background so the fill
    // follows the shape.
    Text(
        text = text,
        color = SbColors.Neutral.ink,
        style = SbTypeGenerated.bodyLg,
        modifier = Modifier
            .widthIn(max = 280.dp)
            .clip(shape)
            .background(if (isSelf) selfColor else SbColors.Chat.other, shape)
            .padding(horizontal = 12.dp, vertical = 9.dp),
    )
}
