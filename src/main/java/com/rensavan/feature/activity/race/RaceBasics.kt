/*
 * Provides the shared Compose building blocks for the race screens: buttons, chips, section
 * labels, a checkbox, a switch, avatars, an icon and a list placeholder. Each composable picks its
 * colours from RaceColors, using a style enum or a boolean state, then builds a single Row, Box or
 * Image. Most of them chain modifiers in this order: size, clip, background, border, click
 * handling, then padding. All visible text goes through RaceLabel with a RaceText style. None of
 * them holds its own checked, enabled or loading state, so the caller owns those values and must
 * update them in the callbacks.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

// region Race 基础组件

/** 硬质按钮：raceShape 裁切，默认全宽；Ghost/GhostOnInk 带描边。 */
@Composable
fun RaceButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: RaceButtonStyle = RaceButtonStyle.Coral,
    compact: Boolean = false,
    // 显式高度/字级/字距/内边距；null 时按 compact 取默认（高 34dp|buttonHeight、字级 12.5|16、内边距 12dp|18dp）
    height: Dp? = null,
    textSize: Float? = null,
    letterSpacing: Float = 0.02f,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    fillWidth: Boolean = !compact,
    horizontalPadding: Dp? = null,
) {
    // Resolves the background and foreground pair. The Ghost styles use a transparent fill so only
    // the border shows, and their text colour depends on whether the surface is light or dark.
    val (bg, fg) = when (style) {
        RaceButtonStyle.Coral -> RaceColors.coral to RaceColors.ink
        RaceButtonStyle.Ink -> RaceColors.ink to RaceColors.white
        RaceButtonStyle.Ghost -> Color.Transparent to RaceColors.ink
        RaceButtonStyle.GhostOnInk -> Color.Transparent to RaceColors.white
    }
    // Modifier order matters here. The graphicsLayer alpha dims the border and content together.
    // Clip comes before background so the fill stays inside raceShape. The extra stroke padding on
    // Ghost styles keeps content off the border. Disabled beats loading: with enabled=false and
    // loading=true the alpha is 0.4, not 0.6. Clicks are ignored while loading.
    Row(
        modifier = modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .height(height ?: if (compact) 34.dp else RaceDims.buttonHeight)
            .graphicsLayer { alpha = if (!enabled) 0.4f else if (loading) 0.6f else 1f }
            .clip(raceShape)
            .background(bg)
            .then(if (style == RaceButtonStyle.Ghost) Modifier.border(RaceDims.stroke, RaceColors.ink, raceShape) else Modifier)
            .then(if (style == RaceButtonStyle.GhostOnInk) Modifier.border(RaceDims.stroke, RaceColors.onInk40, raceShape) else Modifier)
            .clickable(enabled = enabled && !loading, onClick = onClick)
            .then(if (style == RaceButtonStyle.Ghost || style == RaceButtonStyle.GhostOnInk) Modifier.padding(RaceDims.stroke) else Modifier)
            .padding(horizontal = horizontalPadding ?: if (compact) 12.dp else 18.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is hidden while loading so the loading label stands alone in the centred row.
        if (icon != null && !loading) {
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = fg)
        }
        // 单行显示，过长时省略
        RaceLabel(
            text = if (loading) "处理中…" else text,
            color = fg,
            style = RaceText.heavy(textSize ?: if (compact) 12.5f else 16f, letterSpacing),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 小按钮：高 36dp 的 ink 底图标 + 文字按钮。 */
@Composable
fun RaceSquareButton(text: String, icon: ImageVector, onClick: () -> Unit) {
    // The height is fixed at 36dp and, unlike RaceButton, the width always wraps its content.
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(raceShape)
            .background(RaceColors.ink)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = RaceColors.white)
        RaceLabel(text, color = RaceColors.white, style = RaceText.sans(13.5f, FontWeight.ExtraBold))
    }
}

/** 小标签 chip（默认高 22）。 */
@Composable
fun RaceChip(text: String, style: RaceChipStyle = RaceChipStyle.Plain, modifier: Modifier = Modifier, height: androidx.compose.ui.unit.Dp = 22.dp) {
    // Each style gives a (fill, border, text) triple. Ok and Mute are outline-only, with the
    // border and text drawn in the same tone family.
    val (bg, border, fg) = when (style) {
        RaceChipStyle.Plain -> Triple(Color.Transparent, RaceColors.ink, RaceColors.ink)
        RaceChipStyle.Coral -> Triple(RaceColors.coral, RaceColors.coral, RaceColors.ink)
        RaceChipStyle.Ink -> Triple(RaceColors.ink, RaceColors.ink, RaceColors.white)
        RaceChipStyle.Ok -> Triple(Color.Transparent, RaceColors.green, RaceColors.green)
        RaceChipStyle.Mute -> Triple(Color.Transparent, RaceColors.chipMute, RaceColors.mute)
    }
    // There is no clip, so the border is drawn square. The stroke padding keeps the label clear of
    // the border before the 7dp side padding is added.
    Box(
        modifier = modifier
            .height(height)
            .background(bg)
            .border(RaceDims.stroke, border)
            .padding(RaceDims.stroke)
            .padding(horizontal = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        // 单行显示，过长时省略
        RaceLabel(
            text,
            color = fg,
            style = RaceText.sans(11.5f, FontWeight.ExtraBold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * 节标题 kick：mono 10.5、muted 色、大写、追宽；单行显示，过长时省略。
 */
@Composable
fun RaceKick(text: String, modifier: Modifier = Modifier, color: Color = RaceColors.mute, fontSize: Float = 10.5f, letterSpacing: Float = 0.14f) {
    // Kotlin's uppercase() uses the invariant locale, so callers may pass text in any case and the
    // result does not depend on the device language.
    RaceLabel(text.uppercase(), color = color, style = RaceText.mono(fontSize, letterSpacing), modifier = modifier, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** 硬质复选框：16dp ink 框 + 勾；onClick 为 null 时仅展示。 */
@Composable
fun RaceCheck(checked: Boolean, onClick: (() -> Unit)? = null) {
    // The toggleable is added only when onClick is given, so a display-only box has no checkbox
    // semantics and no ripple. onValueChange ignores the proposed value and just calls onClick, so
    // the caller must flip checked.
    Box(
        modifier = Modifier
            .size(16.dp)
            .background(if (checked) RaceColors.ink else Color.Transparent)
            .border(RaceDims.stroke, RaceColors.ink)
            .then(if (onClick != null) Modifier.toggleable(value = checked, role = Role.Checkbox, onValueChange = { onClick() }) else Modifier)
            .drawBehind {
                // When unchecked, nothing is drawn inside, and the box shows only its ink border.
                if (!checked) return@drawBehind
                // 勾：旋转 -45° 的两条白色矩形拼成 L，尺寸随 density 缩放
                val s = 1.dp.toPx()
                // The origin moves to the centre, raised by one dp, and is then rotated -45°. In
                // dp units, the first rect spans x -4..-2 and y -2..2, and the second spans x
                // -4..4 and y 0..2. Together they form an L that reads as a tick after rotation.
                // At density 2, s is 2px and the origin sits at (16px, 14px) in the 32px box.
                withTransform({
                    translate(size.width / 2f, size.height / 2f - s)
                    rotate(-45f, Offset.Zero)
                }) {
                    drawRect(Color.White, topLeft = Offset(-4 * s, -2 * s), size = Size(2 * s, 4 * s))
                    drawRect(Color.White, topLeft = Offset(-4 * s, 0f), size = Size(8 * s, 2 * s))
                }
            },
    )
}

/**
 * 硬质开关：46×26 槽 + 20dp 滑块，开 = ink 槽、coral 滑块靠右，关 = chipMute 槽、paper 滑块靠左。
 */
@Composable
fun RaceSwitch(checked: Boolean, onToggle: () -> Unit) {
    // The 3dp padding inside the 26dp height leaves exactly 20dp, matching the thumb. The 46dp
    // width leaves 40dp of track, so the thumb sits 20dp further over when on. Position changes
    // come from contentAlignment alone, with no animation.
    Box(
        modifier = Modifier
            .size(width = 46.dp, height = 26.dp)
            .clip(raceShape)
            .background(if (checked) RaceColors.ink else RaceColors.chipMute)
            .toggleable(value = checked, role = androidx.compose.ui.semantics.Role.Switch, onValueChange = { onToggle() })
            .padding(3.dp),
        contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // The thumb has 1dp rounded corners.
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(RoundedCornerShape(1.dp))
                .background(if (checked) RaceColors.coral else RaceColors.paper),
        )
    }
}

/**
 * 用户头像：有头像地址时加载图片，否则以 seed 决定的底色显示昵称首字。
 */
@Composable
fun RaceAvatar(avatarUrl: String?, nickname: String?, seed: String, size: Dp, fontSize: Float, modifier: Modifier = Modifier) {
    // The seed-based background is drawn first, so it shows behind the image while it loads and
    // behind the fallback letter. The same seed always gives the same colour.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(RaceColors.avatar(seed)),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL counts as missing. The fallback shows the nickname's first character, or a
        // fixed character when the nickname is null or empty.
        if (!avatarUrl.isNullOrBlank()) {
            AsyncImage(model = avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            RaceLabel(nickname?.firstOrNull()?.toString() ?: "搭", color = RaceColors.white, style = RaceText.sans(fontSize, FontWeight.ExtraBold))
        }
    }
}

/** 支付宝标志图标（矢量）。 */
@Composable
fun RaceAlipayIcon(size: Dp = 16.dp) {
    // rememberVectorPainter keeps the painter across recompositions. The icon is decorative, so it
    // has no content description.
    Image(painter = rememberVectorPainter(RaceIcons.alipay), contentDescription = null, modifier = Modifier.size(size))
}

/** 列表占位：居中的 muted 说明文字；给了 onRefresh 时整块可点。 */
@Composable
fun RacePlaceholder(text: String, modifier: Modifier = Modifier, onRefresh: (() -> Unit)? = null) {
    // The box is clickable only when onRefresh is given. It fills the width, but its height comes
    // from the caller's modifier or from the text.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onRefresh != null) Modifier.clickable(onClick = onRefresh) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        RaceLabel(text, color = RaceColors.mute, style = RaceText.sans(12.5f), textAlign = TextAlign.Center)
    }
}
// endregion
