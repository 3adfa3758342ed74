/*
 * Stateless Compose building blocks for a recording screen: floating round buttons, a top bar with
 * a map/data switch, a status pill, a large number with a unit, labels, bottom playback controls,
 * a map-mode button and tip pills. RecordTopBar is built from RecordFab and the private
 * PageSegment. RecordControls is built from the private ControlButton. MapModeButton takes its
 * text from mapModeButtonLabel and picks its icon from that text. No state is kept here; the
 * current page, paused flag and map mode arrive as parameters, and every tap goes back to the
 * caller through a lambda, so the caller must pass in the new values to redraw.
 */
package com.rensavan.feature.route.track.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.ZoomOutMap
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.route.track.RecordPage

/**
 * 记录页 chrome 原语（顶栏 / 圆钮 / 状态胶囊 / 数字 / 标签 / 控制按钮 / 地图模式按钮 / tip）的 Compose 实现。
 */

internal val PausedInk = SbColors.Neutral.ink3
/**
 * Passed to the end button as its icon tint only; that button's caption keeps the shared grey.
 */
internal val StopRed = Color(0xFFD93A2A)

/** 浮层圆钮（44dp 白底 + 软阴影）。 */
@Composable
internal fun RecordFab(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Shadow is applied before clip so the shadow is not cut off by the circle, and clickable
    // comes after clip so the touch ripple stays inside the circle.
    Box(
        modifier
            .size(44.dp)
            .shadow(6.dp, CircleShape, spotColor = WarmColors.shadowSpot)
            .clip(CircleShape)
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription, Modifier.size(21.dp), tint = SbColors.Neutral.ink)
    }
}

/** 顶栏（返回 FAB + 地图/数据分段；无分段时显示 trailing）。 */
@Composable
internal fun RecordTopBar(
    page: RecordPage?,
    onBack: () -> Unit,
    onPage: (RecordPage) -> Unit,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {}
) {
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RecordFab(Icons.AutoMirrored.Filled.ArrowBack, "返回", onBack)
        // A non-null page shows the map/data switch and drops trailing; null skips the switch and
        // shows trailing instead.
        if (page != null) {
            // The two weight(1f) spacers share the leftover width equally, so the segment sits
            // midway between the 44dp back button and the 44dp spacer that follows.
            Spacer(Modifier.weight(1f))
            PageSegment(page, onPage)
            Spacer(Modifier.weight(1f))
            // 右侧放一个等宽占位，保证分段视觉居中
            Spacer(Modifier.size(44.dp))
        } else {
            // This fixed gap separates trailing from the back button; trailing then takes only the
            // width it needs, with no centring.
            Spacer(Modifier.width(10.dp))
            trailing()
        }
    }
}

/**
 * Pill-shaped switch between the map and data pages; tapping an entry reports that page even if it
 * is already selected.
 */
@Composable
private fun PageSegment(page: RecordPage, onPage: (RecordPage) -> Unit) {
    Row(
        Modifier
            .shadow(6.dp, RoundedCornerShape(50), spotColor = WarmColors.shadowSpot)
            .clip(RoundedCornerShape(50))
            .background(Color.White.copy(alpha = 0.92f))
            .padding(3.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The entries are always drawn in the order map, then data; only the entry equal to page
        // gets the white fill and accent text.
        for ((p, label) in listOf(RecordPage.MAP to "地图", RecordPage.DATA to "数据")) {
            val selected = p == page
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .then(
                        if (selected) Modifier
                            .background(Color.White)
                        else Modifier
                    )
                    .clickable { onPage(p) }
                    .padding(horizontal = 15.dp, vertical = 6.dp),
                color = if (selected) WarmColors.primary else SbColors.Neutral.ink2,
                fontSize = 12.5.sp, fontWeight = FontWeight.Black
            )
        }
    }
}

/** 状态胶囊（「主文 · 副文」，副文可省略）。 */
@Composable
internal fun StatusPill(text: String, paused: Boolean, light: Boolean, modifier: Modifier = Modifier, h: Dp = 26.dp) {
    // Only the first " · " splits the text: "Recording · 3.2 km" gives head "Recording" and tail
    // "3.2 km"; with no separator, head is the whole text and tail is "".
    val head = text.substringBefore(" · ")
    val tail = text.substringAfter(" · ", "")
    // Paused takes priority, so light is ignored whenever paused is true.
    val bg = when {
        paused -> SbColors.Neutral.ink.copy(alpha = 0.07f)
        light -> Color.White.copy(alpha = 0.94f)
        else -> WarmColors.tint
    }
    Row(
        modifier
            .height(h)
            .clip(RoundedCornerShape(50))
            .background(bg)
            .padding(start = 9.dp, end = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Paused shows a pause icon; otherwise a small accent-coloured dot is shown in the same
        // slot.
        if (paused) {
            Icon(Icons.Filled.Pause, null, Modifier.size(14.dp), tint = SbColors.Neutral.ink3)
        } else {
            Box(Modifier.size(8.dp).clip(CircleShape).background(WarmColors.primary))
        }
        Text(
            head,
            color = if (paused) SbColors.Neutral.ink2 else SbColors.Neutral.ink,
            fontSize = 12.sp, fontWeight = FontWeight.Black
        )
        // The separator removed above is put back in front of the tail. An empty tail, or text
        // with nothing after the separator, shows head alone.
        if (tail.isNotEmpty()) {
            Text(
                "· $tail",
                color = if (paused) SbColors.Neutral.ink3 else Color(0xFFE5631E),
                fontSize = 11.5.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

/** Bebas 大数字 + 小粗单位。 */
@Composable
internal fun RecordNumber(value: String, size: Float, color: Color = SbColors.Neutral.ink, unit: String? = null, unitSize: Float = 12.5f) {
    // Bottom alignment lines the unit up with the foot of the number. The unit's bottom padding
    // grows with size: size 48 gives 48 × 0.06 = 2.88dp.
    Row(verticalAlignment = Alignment.Bottom) {
        Text(value, color = color, style = RaceText.bebas(size, 0.9f))
        if (unit != null) {
            Text(
                " $unit",
                color = SbColors.Neutral.ink3,
                style = RaceText.heavy(unitSize, lh = 1.2f),
                modifier = Modifier.padding(bottom = (size * 0.06f).dp)
            )
        }
    }
}

/**
 * Plain caption text in the muted ink colour, sized in sp from a Float.
 */
@Composable
internal fun RecordLabel(text: String, modifier: Modifier = Modifier, size: Float = 12f) {
    Text(text, modifier, color = SbColors.Neutral.ink3, fontSize = size.sp, fontWeight = FontWeight.Bold)
}

/** 底部控制：红色「结束」/ 渐变「暂停·继续」（中间大按钮 78dp）/ 右侧占位。 */
@Composable
internal fun RecordControls(
    paused: Boolean,
    onEnd: () -> Unit,
    onPauseResume: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The gaps are fixed at 34dp, and the row is centred as a whole: 58 + 34 + 78 + 34 + 58 =
    // 262dp. The trailing 58dp placeholder matches the end button's width, so the large middle
    // button lands in the centre.
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(34.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        // The end button is never highlighted, so it always has the 58dp white style.
        ControlButton("结束", Icons.Filled.Stop, false, onClick = onEnd, color = StopRed)
        // One button serves both actions; its caption and icon follow paused, and the caller must
        // swap paused to flip it.
        ControlButton(
            text = if (paused) "继续" else "暂停",
            icon = if (paused) Icons.Filled.PlayArrow else Icons.Filled.Pause,
            highlighted = true,
            onClick = onPauseResume
        )
        // 右侧占位
        Column(Modifier.width(58.dp)) {}
    }
}

@Composable
private fun ControlButton(text: String, icon: ImageVector, highlighted: Boolean, onClick: () -> Unit, color: Color = SbColors.Neutral.ink) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Highlighting changes the diameter, the shadow depth, the shadow colour, the fill and the
        // icon size together.
        val size = if (highlighted) 78.dp else 58.dp
        val elev = if (highlighted) 12.dp else 6.dp
        Box(
            Modifier
                .size(size)
                .shadow(elev, CircleShape, spotColor = if (highlighted) WarmColors.primary.copy(alpha = 0.6f) else WarmColors.shadowSpot)
                .clip(CircleShape)
                .background(if (highlighted) WarmColors.gradient else SolidColor(Color.White))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The caption doubles as the icon's contentDescription, so screen readers announce the
            // same word that is shown below the icon.
            Icon(
                icon, text,
                Modifier.size(if (highlighted) 30.dp else 22.dp),
                tint = if (highlighted) Color.White else color
            )
        }
        Text(text, color = SbColors.Neutral.ink2, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
}

/** 地图模式按钮：文案为「跟随」时显示定位标（强调色），否则显示缩放图标。文案见 [mapModeButtonLabel]。 */
@Composable
internal fun MapModeButton(mode: MapViewMode, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The following state is found by comparing the label string, so changing the text "跟随" in
    // mapModeButtonLabel also changes the icon and the tint chosen here.
    val label = mapModeButtonLabel(mode)
    val following = label == "跟随"
    Row(
        modifier
            .height(40.dp)
            .shadow(6.dp, RoundedCornerShape(50), spotColor = WarmColors.shadowSpot)
            .clip(RoundedCornerShape(50))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(start = 11.dp, end = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val tint = if (following) WarmColors.primary else SbColors.Neutral.ink
        Icon(
            if (following) Icons.Filled.MyLocation else Icons.Filled.ZoomOutMap,
            contentDescription = null,
            Modifier.size(18.dp),
            tint = tint
        )
        Text(label, color = tint, fontSize = 13.sp, fontWeight = FontWeight.Black)
    }
}

/** 地图内 tip 胶囊（danger 时为红底）。 */
@Composable
internal fun RecordTip(text: String, modifier: Modifier = Modifier, danger: Boolean = false) {
    // Background comes before padding inside the clip, so the tinted pill wraps the padded text;
    // danger switches from translucent ink to a mostly opaque danger colour.
    Text(
        text,
        modifier
            .clip(RoundedCornerShape(50))
            .background(if (danger) SbColors.Semantic.danger.copy(alpha = 0.92f) else SbColors.Neutral.ink.copy(alpha = 0.7f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold
    )
}
