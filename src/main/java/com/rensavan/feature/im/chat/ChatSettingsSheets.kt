/*
 * Two Compose bottom sheets for a chat screen, and neither keeps any state of its own.
 * ChatSettingsSheet draws a title and four rows. Each row sends one ChatMenuAction through
 * onAction and leaves the real change to the caller, which passes the result back in as pinned and
 * muted. ChatBackgroundSheet works out the selection from current and shows a row of preset
 * swatches from sbChatBackgrounds plus one custom-image tile. Picking a preset reports it and then
 * closes the sheet. The custom tile only asks the caller to pick an image and shows upload
 * progress while uploading is true.
 */
package com.rensavan.feature.im.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.isChatBackgroundImage
import com.rensavan.design.component.sbChatBackgrounds
import com.rensavan.design.component.SbSheetMenuRow
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/** 「聊天设置」：置顶 / 免打扰 / 查找聊天记录 / 设置聊天背景。 */
@Composable
fun ChatSettingsSheet(
    pinned: Boolean,
    muted: Boolean,
    onAction: (ChatMenuAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismiss is only handed to SbBottomSheet and no row calls it, so after an action this sheet
    // stays open unless the caller closes it.
    SbBottomSheet(onDismiss = onDismiss) {
        Text(
            "聊天设置",
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.ink,
            modifier = Modifier.padding(
                horizontal = SbSpacingGenerated.md,
                vertical = SbSpacingGenerated.sm,
            ),
        )
        // Only the label depends on pinned, and the row always sends PIN, so the caller has to
        // treat PIN as a toggle.
        SbSheetMenuRow(
            icon = Icons.Filled.PushPin,
            label = if (pinned) "取消置顶聊天" else "置顶聊天",
            onClick = { onAction(ChatMenuAction.PIN) },
        )
        // 消息免打扰：行点击 / 开关都走切换
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onAction(ChatMenuAction.MUTE) }
                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.NotificationsOff,
                contentDescription = null,
                tint = SbColors.Brand.primary,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(SbSpacingGenerated.sm))
            // weight(1f) makes the label take the spare width, which pushes the Switch to the
            // trailing edge.
            Text(
                "消息免打扰",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink,
                modifier = Modifier.weight(1f),
            )
            // The new checked value is ignored and MUTE is sent, the same as a row tap. The switch
            // only mirrors muted, so it changes position only after the caller flips that
            // parameter.
            Switch(checked = muted, onCheckedChange = { onAction(ChatMenuAction.MUTE) })
        }
        SbSheetMenuRow(
            icon = Icons.Filled.Search,
            label = "查找聊天记录",
            onClick = { onAction(ChatMenuAction.SEARCH) },
        )
        SbSheetMenuRow(
            icon = Icons.Filled.Wallpaper,
            label = "设置聊天背景",
            onClick = { onAction(ChatMenuAction.BACKGROUND) },
        )
    }
}

/**
 * 聊天背景选择：多预设 + 自定义上传图片。
 * [current] 是当前背景：sbChatBackgrounds 里的 id=预设；isChatBackgroundImage 为真=自定义图片；null 时选中 default。
 */
@Composable
fun ChatBackgroundSheet(
    current: String?,
    onSelect: (String?) -> Unit,
    onPickImage: () -> Unit,
    uploading: Boolean,
    onDismiss: () -> Unit,
) {
    // isCustom drives the custom tile's highlight, thumbnail and label, separately from the preset
    // highlight below.
    val isCustom = isChatBackgroundImage(current)
    // A null current selects the preset whose id is "default". Any other string that isn't an
    // image is compared with preset ids as it stands. For example, current "x" highlights the
    // preset with id "x", and if no preset has that id, none is highlighted.
    val selectedId = when {
        isCustom -> ""
        current == null -> "default"
        else -> current
    }
    // One shape is shared by clip, border and the image clip, so the border and the thumbnail
    // follow the same rounded corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    SbBottomSheet(onDismiss = onDismiss) {
        Text(
            "聊天背景",
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.ink,
            modifier = Modifier.padding(
                horizontal = SbSpacingGenerated.md,
                vertical = SbSpacingGenerated.sm,
            ),
        )
        // The presets come first and the upload tile always comes last. Every tile is 56dp with a
        // small caption under it.
        LazyRow(
            contentPadding = PaddingValues(
                horizontal = SbSpacingGenerated.md,
                vertical = SbSpacingGenerated.sm,
            ),
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            // 内置预设
            items(sbChatBackgrounds, key = { it.id }) { bg ->
                val selected = bg.id == selectedId
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // A selected preset gets a 2dp primary-colour border and a check mark. Every
                    // other preset gets a 1dp divider-colour border. Clipping comes before
                    // background so the fill follows the rounded shape.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(shape)
                            .background(bg.color)
                            .border(
                                width = if (selected) 2.dp else 1.dp,
                                color = if (selected) {
                                    SbColors.Brand.primary
                                } else {
                                    SbColors.Neutral.divider
                                },
                                shape = shape,
                            )
                            .clickable {
                                // onSelect runs before onDismiss, so the caller receives the
                                // chosen id before the sheet reports that it is closing.
                                onSelect(bg.id)
                                // This sheet closes on a preset tap, which differs from
                                // ChatSettingsSheet, where rows never dismiss.
                                onDismiss()
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (selected) {
                            Icon(
                                Icons.Filled.Check,
                                contentDescription = "已选",
                                tint = SbColors.Brand.primary,
                                modifier = Modifier.size(22.dp),
                            )
                        }
                    }
                    Spacer(Modifier.height(SbSpacingGenerated.xs))
                    Text(
                        text = bg.name,
                        style = SbTypeGenerated.labelSm,
                        color = SbColors.Neutral.ink2,
                    )
                }
            }
            // 自定义图片：上传按钮
            item {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // This tile never calls onSelect. It only starts onPickImage, and the caller
                    // must upload the image and then pass the result back as current. Clicks are
                    // disabled while uploading is true, so a second pick can't start during an
                    // upload.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(shape)
                            .background(SbColors.Neutral.warmSurface)
                            .border(
                                width = if (isCustom) 2.dp else 1.dp,
                                color = if (isCustom) {
                                    SbColors.Brand.primary
                                } else {
                                    SbColors.Neutral.divider
                                },
                                shape = shape,
                            )
                            .clickable(enabled = !uploading) { onPickImage() },
                        contentAlignment = Alignment.Center,
                    ) {
                        // uploading is checked first, so during a re-upload the spinner replaces
                        // the old custom thumbnail. The upload icon appears only when there is
                        // neither an upload nor a custom image.
                        when {
                            uploading -> CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = SbColors.Brand.primary,
                            )
                            // The current string is passed straight to Coil as the image model and
                            // cropped to fill the 56dp tile.
                            isCustom -> AsyncImage(
                                model = current,
                                contentDescription = "自定义背景",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(shape),
                            )
                            else -> Icon(
                                Icons.Filled.Image,
                                contentDescription = "上传图片",
                                tint = SbColors.Neutral.ink2,
                                modifier = Modifier.size(24.dp),
                            )
                        }
                    }
                    Spacer(Modifier.height(SbSpacingGenerated.xs))
                    // The caption reads as a state when a custom image is set and as an action
                    // otherwise. It does not change while uploading.
                    Text(
                        text = if (isCustom) "自定义" else "上传图片",
                        style = SbTypeGenerated.labelSm,
                        color = SbColors.Neutral.ink2,
                    )
                }
            }
        }
        // Bottom spacing so the row of tiles does not sit against the sheet's lower edge.
        Spacer(Modifier.height(SbSpacingGenerated.md))
    }
}
