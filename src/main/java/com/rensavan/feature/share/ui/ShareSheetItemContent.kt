package com.rensavan.feature.share.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.generated.SbTypeGenerated

@Composable
private fun LazyItemScope.ShareSheetItemContent(
    index: Int,
    items: List<ShareChatTarget>,
    vm: ShareSheetViewModel,
    confirmFor: MutableState<ShareChatTarget?>,
) {
    // index must lie within items; the click handler and labels share this one target.
    val t = items[index]
    // Fixed 56dp width gives every cell equal size; avatar and title share one click target.
    Column(
        modifier = Modifier
            .width(56.dp)
            .clickable { shareSheetTargetClick(vm, t, confirmFor) },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SbAvatar(url = t.avatarUrl, size = SbAvatarSize.Md, contentDescription = t.title)
        // Long titles are cut to one line, so no cell grows taller than others.
        Text(
            text = t.title,
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink2,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
