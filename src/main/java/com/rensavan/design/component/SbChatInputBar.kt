/*
 * Builds the chat composer: a row of plus button, capped text field, emoji button and optional
 * check-in and send buttons, with the panel chosen by caller-held state expanding beneath it. The
 * bar never stores which panel is open. Every open, close or switch goes through onPanelChange,
 * and the caller must pass the result back as panel. Both typed edits and emoji picks are checked
 * against MAX_INPUT before reaching onValueChange.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.im.media.MediaSenderControls
import com.rensavan.feature.im.sticker.data.Sticker
import com.rensavan.feature.im.sticker.data.toStickerUi
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.track.RouteRecordViewModel

/** 输入框字数上限，与表情插入时的余量判断一致。 */
private const val MAX_INPUT = 2000

/**
 * 聊天输入栏：「+」按钮、多行输入框、「😊」按钮、可选「签到」、有字时的「发送」，
 * 下方按 [panel] 内联展开 [SbChatPlusPanel] / [SbChatEmojiPanel]。
 *
 * 面板开合只经 onPanelChange 通知，由调用方保存 panel。面板里的每个动作先收起面板再执行。
 * 「+」面板：相册 / 拍照 / 拍视频走 mediaPickers；给了 onPickLocation 才有「位置」；
 * workoutTarget 与 routeRecorder 都在时才有「开始运动」，它把目标绑到记录器上并开始记录。
 * 「😊」面板：emoji 插入到光标处（不超过字数上限）；「+」格子调用 onStickerAdd。
 */
@Composable
fun SbChatInputBar(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    panel: SbChatInputPanel?,
    onPanelChange: (SbChatInputPanel?) -> Unit,
    onSend: () -> Unit,
    hint: String = "说点什么…",
    sendEnabled: Boolean = true,
    mediaPickers: MediaSenderControls? = null,
    onPickLocation: (() -> Unit)? = null,
    stickers: List<Sticker> = emptyList(),
    onStickerAdd: () -> Unit = {},
    onCheckinClick: (() -> Unit)? = null,
    workoutTarget: BindTarget? = null,
    routeRecorder: RouteRecordViewModel? = null,
) {
    // Tapping the button of the open panel closes it; tapping the other one switches panels.
    fun toggle(p: SbChatInputPanel) = onPanelChange(if (panel == p) null else p)
    Column(modifier = Modifier.fillMaxWidth().background(SbColors.Neutral.warmSurface)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(SbSpacingGenerated.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping plus while PLUS is open closes it; while EMOJI is open it switches straight
            // to PLUS.
            IconButton(onClick = { toggle(SbChatInputPanel.PLUS) }) {
                Icon(Icons.Filled.Add, contentDescription = "更多", tint = SbColors.Neutral.ink)
            }
            // This box takes all remaining row width, so the side buttons keep their natural size.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(SbColors.Neutral.surface)
                    .padding(horizontal = SbSpacingGenerated.md, vertical = 10.dp),
            ) {
                // An edit that would push the text past 2000 characters is dropped whole, not
                // truncated: pasting 10 characters into 1995 leaves the field unchanged.
                BasicTextField(
                    value = value,
                    onValueChange = { if (it.text.length <= MAX_INPUT) onValueChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = SbTypeGenerated.bodyMd.copy(color = SbColors.Neutral.ink),
                    maxLines = 4,
                    cursorBrush = SolidColor(SbColors.Brand.primary),
                    decorationBox = { inner ->
                        // The hint shows only while the field is empty.
                        if (value.text.isEmpty()) {
                            Text(hint, color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
                        }
                        inner()
                    },
                )
            }
            IconButton(onClick = { toggle(SbChatInputPanel.EMOJI) }) {
                Icon(Icons.Filled.Face, contentDescription = "表情", tint = SbColors.Neutral.ink2)
            }
            if (onCheckinClick != null) {
                SbButton(
                    text = "签到",
                    onClick = onCheckinClick,
                    variant = SbButtonVariant.Ghost,
                    size = SbButtonSize.Sm,
                )
            }
            // The send button appears only once there is text; the caller decides what is sent
            // and clears the field.
            if (value.text.isNotBlank()) {
                // Whitespace-only text hides the hint yet shows no send button. After onSend runs,
                // any open panel is closed.
                SbButton(
                    text = "发送",
                    onClick = {
                        onSend()
                        onPanelChange(null)
                    },
                    modifier = Modifier.padding(start = SbSpacingGenerated.xs),
                    size = SbButtonSize.Sm,
                    enabled = sendEnabled,
                )
            }
        }
        // A null panel renders nothing below the row, which is the closed state.
        when (panel) {
            // Album, photo and video are always passed; with no mediaPickers they only close the
            // panel. Location and exercise are passed as null when their inputs are missing.
            SbChatInputPanel.PLUS -> SbChatPlusPanel(
                onAlbum = { onPanelChange(null); mediaPickers?.pickFromAlbum?.invoke() },
                onPhoto = { onPanelChange(null); mediaPickers?.capturePhoto?.invoke() },
                onVideo = { onPanelChange(null); mediaPickers?.captureVideo?.invoke() },
                onLocation = onPickLocation?.let { pick -> { onPanelChange(null); pick() } },
                onExercise = if (workoutTarget != null && routeRecorder != null) {
                    {
                        onPanelChange(null)
                        // The bind target is set on the recorder before start() is called.
                        routeRecorder.setBindTarget(workoutTarget)
                        routeRecorder.start()
                    }
                } else {
                    null
                },
            )
            // Emoji picks go straight to onValueChange and bypass the text field's own length
            // filter, hence the separate check: at 1998 characters an emoji still fits (2000), at
            // 1999 it is ignored.
            SbChatInputPanel.EMOJI -> SbChatEmojiPanel(
                onPick = { emoji ->
                    // Leaves room for the emoji's two UTF-16 units, so the cap is never crossed.
                    if (value.text.length <= MAX_INPUT - 2) onValueChange(value.sbInsertAtCursor(emoji))
                },
                stickers = stickers.toStickerUi(),
                onAdd = onStickerAdd,
            )
            null -> {}
        }
    }
}
