/*
 * Shows a safety notice inside a bottom sheet as one scrolling column: a heading and subtitle, a
 * 16:9 video frame, three numbered tips, a data-protection card and a confirm button. Both ways
 * out, closing the sheet and pressing the button, go through the single `onDismiss` callback. The
 * composable keeps no visibility state of its own, only scroll state. `SafetyNumberedPoint` draws
 * each tip row.
 */
package com.rensavan.feature.safetynotice.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.im.video.VideoPlayer
import com.rensavan.feature.kyc.verify.DataProtectionCard

/**
 * 安全须知弹窗：标题与说明、安全须知视频 (`VideoPlayer` 播放)、三条安全要点、
 * 数据保护卡片以及 "我知道了" 按钮.
 *
 * `onDismiss` 收到 true 表示用户点击了 "我知道了", false 表示直接关闭了弹窗.
 */
@Composable
fun SafetyVideoModal(onDismiss: (acknowledgedAt: Boolean) -> Unit) {
    // Any close the sheet reports itself maps to false, so the caller can tell it apart from the
    // button. Nothing here hides the sheet, so the caller must stop composing this function when
    // the callback fires.
    SbBottomSheet(
        onDismiss = { onDismiss(false) },
    ) {
        // The modifiers put the padding after `verticalScroll`, so the padding sits inside the
        // scrolled content. The bottom `xl` gap scrolls into view under the button and is not cut
        // off by the sheet edge.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SbSpacingGenerated.lg)
                    .padding(bottom = SbSpacingGenerated.xl),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = "见面前，先看一眼安全提示",
                style = SbTypeGenerated.headlineMd,
                color = SbColors.Neutral.ink,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text(
                text = "花 30 秒，让这次运动更安心。",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
            Spacer(Modifier.height(SbSpacingGenerated.md))

            // The frame is clipped to rounded corners and filled black, so the area shows as a
            // dark 16:9 box before the player draws. At 360dp width, for example, its height is
            // 360 / (16 / 9) = 202.5dp.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(SbRadiusGenerated.md))
                        .background(Color.Black),
                contentAlignment = Alignment.TopStart,
            ) {
                // The player uses the same full width and 16:9 ratio as its frame, so it fills the
                // clipped box exactly.
                VideoPlayer(
                    url = SAFETY_NOTICE_VIDEO_URL,
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                )
            }

            Spacer(Modifier.height(SbSpacingGenerated.md))
            // The tip numbers are passed in by hand. Adding or reordering a tip means renumbering
            // these calls.
            SafetyNumberedPoint(index = 1, text = "选公共场所碰面，告诉朋友你的行程")
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            SafetyNumberedPoint(index = 2, text = "保管好个人财物，不轻易透露住址")
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            SafetyNumberedPoint(index = 3, text = "感到不适随时用 SOS 一键呼救")
            Spacer(Modifier.height(SbSpacingGenerated.lg))
            DataProtectionCard()

            Spacer(Modifier.height(SbSpacingGenerated.lg))
            SbButton(
                text = "我知道了",
                onClick = { onDismiss(true) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Draws one tip as a row: a round number badge followed by the tip text, with both centred
 * vertically.
 */
@Composable
private fun SafetyNumberedPoint(
    index: Int,
    text: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The badge is a 24dp circle tinted with the brand secondary colour at 13% alpha, and the
        // number is drawn in the full-strength colour on top.
        Box(
            modifier =
                Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(SbColors.Brand.secondary.copy(alpha = 0.13f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = index.toString(),
                style = SbTypeGenerated.labelMd,
                color = SbColors.Brand.secondary,
            )
        }
        Spacer(Modifier.width(SbSpacingGenerated.sm))
        // `weight(1f)` gives the text all the width left after the badge and spacer, so a long tip
        // wraps onto more lines instead of overflowing the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = SbTypeGenerated.bodyMd,
            color = SbColors.Neutral.ink2,
        )
    }
}

/**
 * 安全须知视频源 URL.
 */
private const val SAFETY_NOTICE_VIDEO_URL = "https://videos.example/curated/safety/safety-notice.mp4"
