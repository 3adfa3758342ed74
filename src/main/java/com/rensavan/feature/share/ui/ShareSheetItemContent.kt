/*
 * Draws one chat target as a fixed-width column, with its avatar above its title. The whole column
 * is one click target.
 */
package com.rensavan.feature.share.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.generated.SbTypeGenerated

/** 「发送给」行的一个会话：点击先拉卡片预览，再交给 [onSendChat] 弹确认。 */
@Composable
internal fun ShareChatItem(
    t: ShareChatTarget,
    vm: ShareSheetViewModel,
    onSendChat: (ShareChatTarget) -> Unit,
) {
    Column(
        modifier = Modifier
            .width(56.dp)
            .clickable {
                // Called with no arguments, so the call is the same whichever chat was tapped. It
                // runs before the callback.
                vm.loadPreview()
                onSendChat(t)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title is also passed as the avatar's fallback text.
        SbAvatar(imageUrl = t.avatarUrl, size = SbAvatarSize.Md, fallbackText = t.title)
        // A single line ending in an ellipsis keeps long titles inside the 56dp width.
        Text(
            text = t.title,
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink2,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
