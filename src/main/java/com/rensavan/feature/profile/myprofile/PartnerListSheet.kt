/*
 * Renders a bottom sheet that ranks workout partners. The first three entries of the list go on a
 * podium card, and the rest become numbered rows starting at 4; an empty list shows a placeholder
 * card instead. The code never sorts, so entry 0 is always shown as first place and the caller
 * must pass the list already ranked. Every tap, on the podium or on a row, goes through one
 * wrapper that closes the sheet and then passes the partner's uid to onPick.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.warm.WarmAvatar
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.drawWarmTopo
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.common.warm.warmTopoPattern
import com.rensavan.feature.match.data.model.sportLabelOf
import com.rensavan.feature.profile.records.wall.PartnerStat

@Composable
fun PartnerListSheet(
    partners: List<PartnerStat>,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    SbBottomSheet(onDismiss = onDismiss, containerColor = WarmColors.page) {
        RaceTheme {
            Column(Modifier.fillMaxWidth()) {
                // An empty list shows only the placeholder card, with no podium and no rows.
                if (partners.isEmpty()) {
                    EmptyPartners()
                } else {
                    // Podium places and rows share this wrapper, so any pick calls onDismiss first
                    // and onPick second, with the tapped partner's uid.
                    val pick: (String) -> Unit = { uid ->
                        onDismiss()
                        onPick(uid)
                    }
                    // With fewer than three partners, the podium shows only those present and
                    // drop(3) yields nothing, so no rows follow.
                    Podium(partners = partners, onPick = pick)
                    // 领奖台之外的搭子从第 4 名开始逐行列出
                    partners.drop(3).forEachIndexed { i, p ->
                        PartnerRow(index = i + 4, partner = p, onClick = { pick(p.uid) })
                    }
                }
            }
        }
    }
}

/** 前 3 名领奖台的位置顺序（2 · 1 · 3，中间最高） */
fun podiumSlots(count: Int): List<Int> = when {
    // Entries are list indices laid out left to right. For any count of 3 or more, such as 5, the
    // result is [1, 0, 2]: the second entry on the left, the first in the middle and the third on
    // the right. Indices past 2 are never placed on the podium.
    count >= 3 -> listOf(1, 0, 2)
    count == 2 -> listOf(1, 0)
    // Zero or a negative count falls through to an empty list, so the podium row is left empty.
    count == 1 -> listOf(0)
    else -> emptyList()
}

// 「最近一起 日期 · 运动」；都没有时返回 null
private fun partnerLastLine(p: PartnerStat): String? {
    // A lastSessionAt of 0 or below counts as no date, so it is dropped rather than formatted.
    val date = if (p.lastSessionAt > 0) epochMillisToDateLabel(p.lastSessionAt) else null
    val sport = p.lastSportType?.let { sportLabelOf(it) }
    return when {
        date != null && sport != null -> "最近一起 $date · $sport"
        date != null -> "最近一起 $date"
        // When only the sport is known, it is shown alone without the 最近一起 prefix.
        sport != null -> sport
        else -> null
    }
}

@Composable
private fun Podium(partners: List<PartnerStat>, onPick: (String) -> Unit, modifier: Modifier = Modifier) {
    // The painter is remembered across recompositions, and drawWarmTopo draws it behind the podium
    // content.
    val decorPainter = rememberVectorPainter(warmTopoPattern)
    // The gradient and the pattern are applied before the padding, so they fill the whole card,
    // padding area included.
    Row(
        modifier
            .fillMaxWidth()
            .warmCard(22.dp)
            .background(Brush.verticalGradient(listOf(WarmColors.tint, WarmColors.tintSoft)))
            .drawBehind { drawWarmTopo(decorPainter, 300.dp, 0.dp, 0.dp) }
            .padding(start = 10.dp, end = 10.dp, top = 18.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Place is the list index plus one, whatever the slot position. With two partners the
        // slots are [1, 0], giving place 2 on the left and place 1 on the right. The weight of
        // 1.15 gives first place the wider column.
        podiumSlots(partners.size).forEach { idx ->
            val p = partners[idx]
            PodiumPlace(
                place = idx + 1,
                partner = p,
                onClick = { onPick(p.uid) },
                modifier = Modifier.weight(if (idx == 0) 1.15f else 1f),
            )
        }
    }
}

@Composable
private fun PodiumPlace(place: Int, partner: PartnerStat, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // isFirst drives the larger avatar, the coloured ring and the upward lift.
    val isFirst = place == 1
    val avatarSize = if (isFirst) 68.dp else 54.dp
    // Place 1 gets the gradient and place 2 gets ink3. Every other place, which here can only be
    // 3, gets the sand colour.
    val badgeBackground = when (place) {
        1 -> Modifier.background(WarmColors.gradient)
        2 -> Modifier.background(SbColors.Neutral.ink3)
        else -> Modifier.background(WarmColors.sand.fg)
    }
    Column(
        modifier
            .offset(y = if (isFirst) (-10).dp else 0.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 头像 + 序号胶囊（#1 加主色环）
        Box(
            Modifier
                .then(if (isFirst) Modifier.border(3.dp, WarmColors.primary.copy(alpha = 0.35f), CircleShape).padding(3.dp) else Modifier)
                .clip(CircleShape)
                .background(Color.White)
                .padding(3.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // A null nickname falls back to 搭子, both here and in the name text below.
            WarmAvatar(imageUrl = partner.avatarUrl, name = partner.nickname ?: "搭子", size = avatarSize)
        }
        // The badge is shifted up 10dp so it overlaps the bottom of the avatar. The white fill,
        // the 2dp padding and the second clip leave a white rim around the coloured disc.
        Box(
            Modifier
                .offset(y = (-10).dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(Color.White)
                .padding(2.dp)
                .clip(CircleShape)
                .then(badgeBackground),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "$place",
                color = Color.White,
                style = RaceText.bebas(14f),
            )
        }
        // The name and count are lifted 4dp to close part of the gap left by the badge, since its
        // offset does not free its layout space.
        Text(
            text = partner.nickname ?: "搭子",
            color = SbColors.Neutral.ink,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.offset(y = (-4).dp),
        )
        // Only the number is large, bold and in the primary colour; the 次 unit keeps the smaller
        // grey style.
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = WarmColors.primary, fontSize = 13.sp, fontWeight = FontWeight.Black)) {
                    append("${partner.sessionCount}")
                }
                append(" 次")
            },
            color = SbColors.Neutral.ink3,
            fontSize = 11.sp,
            modifier = Modifier.offset(y = (-4).dp),
        )
    }
}

@Composable
private fun PartnerRow(index: Int, partner: PartnerStat, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 18dp width centres the rank, so avatars line up for both one- and two-digit
        // numbers.
        Text(
            text = "$index",
            color = SbColors.Neutral.ink3,
            style = RaceText.bebas(16f),
            textAlign = TextAlign.Center,
            modifier = Modifier.width(18.dp),
        )
        WarmAvatar(imageUrl = partner.avatarUrl, name = partner.nickname ?: "搭子", size = 40.dp)
        // Weight 1f gives the text column only the leftover width, so long names get ellipsized
        // instead of pushing the count and chevron out of the row.
        Column(
            Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = partner.nickname ?: "搭子",
                color = SbColors.Neutral.ink,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When partnerLastLine returns null, the second line is omitted entirely and the row
            // shows just the name.
            partnerLastLine(partner)?.let {
                Text(
                    text = it,
                    color = SbColors.Neutral.ink3,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = WarmColors.primary, fontSize = 15.sp, fontWeight = FontWeight.Black)) {
                    append("${partner.sessionCount}")
                }
                append(" 次")
            },
            color = SbColors.Neutral.ink2,
            fontSize = 12.sp,
        )
        // The chevron has no content description; the click handler on the whole row handles taps.
        Icon(
            Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = SbColors.Neutral.ink3,
            modifier = Modifier.size(16.dp),
        )
    }
}

@Composable
private fun EmptyPartners() {
    // The padding before warmCard acts as the card's outer margin, and the padding after it sets
    // the spacing inside the card.
    Column(
        Modifier
            .padding(top = 10.dp, start = 20.dp, end = 20.dp)
            .fillMaxWidth()
            .warmCard(22.dp)
            .padding(start = 20.dp, top = 26.dp, end = 20.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(WarmColors.tint),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.People,
                contentDescription = null,
                tint = WarmColors.primary,
                modifier = Modifier.size(28.dp),
            )
        }
        Text(
            text = "还没有一起运动的搭子",
            color = SbColors.Neutral.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
            modifier = Modifier.padding(top = 12.dp),
        )
        Text(
            text = "和搭子一起完成约局后，会出现在这里",
            color = SbColors.Neutral.ink3,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
