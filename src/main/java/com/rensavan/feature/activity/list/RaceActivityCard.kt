/*
 * Renders one list card for a group-run activity from an ActivityItemDto. The top-level helpers
 * turn the DTO into a meta line, signup text, leader label and progress fraction, and
 * RaceActivityCard calls them while it lays out a cover image with date and price overlays, the
 * title, the meta line and a bottom row. The whole card is one click target that calls onClick.
 */
package com.rensavan.feature.activity.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.race.RaceBar3
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceFace
import com.rensavan.feature.activity.race.RaceFaces
import com.rensavan.feature.activity.race.RaceDateBlock
import com.rensavan.feature.activity.race.RacePriceStamp
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom

/** 米数转「xKM」/「x.yKM」标签，小数位截断保留一位 */
fun kmLabel(m: Int): String = if (m % 1000 == 0) "${m / 1000}KM" else "${m / 1000}.${m % 1000 / 100}KM"

/** 「时间 · 地点 · 里程 · 路线类型」一行，无里程且无名额时补「不限人数」 */
fun cardMeta(item: ActivityItemDto): String = buildList {
    // The formatted start time always comes first, so the meta line is never empty.
    add(RaceDates.hm(item.startAt))
    // A null or blank location is dropped, so no empty segment appears between separators.
    item.meetLocation?.takeIf { it.isNotBlank() }?.let { add(it) }
    item.routeDistanceM?.let {
        // The distance is truncated, not rounded: 21097 m gives 21, then 97 / 100 = 0, so the
        // label is "21.0KM"; 5250 m gives "5.2KM".
        add(kmLabel(it))
        // The route type is added only when a distance exists, so it never appears without one.
        add(if (item.routeOfficial) "官方路线" else "自建路线")
    }
    // The fallback applies only when both fields are null; a capacity without a distance adds
    // nothing here.
    if (item.routeDistanceM == null && item.capacity == null) add("不限人数")
}.joinToString(" · ")

/** 报名进度大数：有名额显「x/cap」，无名额显「x 人已报名」 */
fun cardSignupText(item: ActivityItemDto): Pair<String, String> =
    if (item.capacity != null) "${item.signupCount}" to "/${item.capacity}"
    else "${item.signupCount}" to " 人已报名"

fun cardLeaderText(item: ActivityItemDto): String {
    // A null or blank nickname falls back to the generic organiser label.
    val nick = item.leaderNickname?.takeIf { it.isNotBlank() } ?: "发起人"
    // Only the exact strings GOLD and CERTIFIED add a suffix; any other tier, or null, shows the
    // bare nickname.
    return when (item.leaderTier) {
        "GOLD" -> "$nick · 金牌"
        "CERTIFIED" -> "$nick · 认证"
        else -> nick
    }
}

/**
 * A null or non-positive capacity yields 0, which avoids dividing by zero; 3 of 10 gives 0.3, and
 * 12 of 10 gives 1.2, clamped to 1.0.
 */
fun cardProgress(item: ActivityItemDto): Float =
    item.capacity?.takeIf { it > 0 }?.let { item.signupCount.toFloat() / it }?.coerceIn(0f, 1f) ?: 0f

/** 约跑活动卡片：封面、标题、信息行、报名进度与发起人，整卡点击触发 [onClick] */
@Composable
fun RaceActivityCard(dto: ActivityItemDto, onClick: () -> Unit) {
    val mapCover = dto.coverUrls.firstOrNull() ?: dto.coverUrl
    // clickable comes before padding, so the padded area also responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .lineBottom()
            .padding(
                start = RaceDims.page, top = 16.dp,
                end = RaceDims.page, bottom = 18.dp + RaceDims.hairline,
            ),
    ) {
        // 封面地图（16:10）
        Box(Modifier.fillMaxWidth().aspectRatio(1.6f)) {
            // 取 coverUrls 首张；空列表兜底单图 coverUrl
            AsyncImage(
                model = mapCover,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().background(RaceColors.mapLand),
                contentScale = ContentScale.Crop,
            )
            // The start time is split into two values for the top-left date block, and the fee
            // goes to the top-right stamp.
            val (mo, dd) = RaceDates.dateBlock(dto.startAt)
            RaceDateBlock(mo, dd, modifier = Modifier.align(Alignment.TopStart))
            RacePriceStamp(dto.feeFen, modifier = Modifier.align(Alignment.TopEnd))
        }
        RaceLabel(
            text = dto.title,
            modifier = Modifier.padding(top = 12.dp),
            style = RaceText.heavy(19f, letterEm = -0.01f, lh = 1.25f),
            color = RaceColors.ink,
        )
        RaceLabel(
            text = cardMeta(dto),
            modifier = Modifier.padding(top = 5.dp),
            style = RaceText.mono(12f, letterEm = 0.02f),
            color = RaceColors.mute,
        )
        Row(
            modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The avatar stack is emitted only when there are faces.
            if (dto.faces.isNotEmpty()) {
                // Keys join the activity id and the index, for example "42-0", so they stay
                // distinct even when nicknames repeat.
                val faces = dto.faces.mapIndexed { i, f ->
                    RaceFace("${dto.id}-$i", f.nickname, f.avatarUrl)
                }
                RaceFaces(faces)
            }
            // With capacity 20 and 8 signups this gives "8" and "/20"; with no capacity it gives
            // "8" and " 人已报名". Only the first part is bold.
            val (big, rest) = cardSignupText(dto)
            RaceLabel(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(big) }
                    if (rest != null) append(rest)
                },
                style = RaceText.sans(size = 12f),
                color = RaceColors.ink,
            )
            // The weighted bar takes whatever width the faces, count and leader label leave.
            RaceBar3(fraction = cardProgress(dto), modifier = Modifier.weight(1f))
            // The leader label is capped at 128dp and kept to one ellipsized line, so a long
            // nickname cannot squeeze the bar out.
            RaceLabel(
                text = cardLeaderText(dto),
                modifier = Modifier.widthIn(max = 128.dp),
                style = RaceText.sans(size = 12f),
                color = RaceColors.mute,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
