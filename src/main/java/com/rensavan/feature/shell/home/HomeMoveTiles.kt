/*
 * Renders the home screen's feature tiles from a list of HomeCardConfig. The cards are split into
 * rows of two, and each card's cardId picks both its icon and its tone. The tone then picks the
 * tile's colors. HomeMoveTiles lays out the rows and passes clicks up with the card's id and
 * comingSoon flag. MoveTile draws one tile: the Primary tone gets a shadowed gradient with a
 * topographic pattern and an arrow badge, while the other tones use the warmCard style.
 * bannerPageLabel formats a page counter that counts from one.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Stadium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmTone
import com.rensavan.feature.common.warm.drawWarmTopo
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.common.warm.warmTopoPattern

/**
 * Only "team", "buddy" and "venue" get their own tones; "coach" and any unknown id both fall
 * through to Sand, even though "coach" has its own icon.
 */
fun homeMoveTone(cardId: String): HomeMoveTone = when (cardId) {
    "team" -> HomeMoveTone.Sage
    "buddy" -> HomeMoveTone.Primary
    "venue" -> HomeMoveTone.Mist
    else -> HomeMoveTone.Sand
}

// Two tiles per row.
fun <T> homeMoveRows(cards: List<T>): List<List<T>> = cards.chunked(2)

/**
 * current is zero-based and is not range-checked, so current 0 with total 4 gives "1 / 4", and
 * current 4 with total 4 would give "5 / 4".
 */
fun bannerPageLabel(current: Int, total: Int): String = "${current + 1} / $total"

/**
 * Unknown ids fall back to the People icon, so they look the same as "buddy".
 */
fun iconFor(cardId: String): ImageVector = when (cardId) {
    "team" -> Icons.Filled.Groups
    "buddy" -> Icons.Filled.People
    "coach" -> Icons.Filled.FitnessCenter
    "venue" -> Icons.Filled.Stadium
    else -> Icons.Filled.People
}

/**
 * The when has no else branch, so adding a HomeMoveTone value means adding a branch here before
 * this compiles.
 */
private fun toneColors(tone: HomeMoveTone): WarmTone = when (tone) {
    HomeMoveTone.Primary -> WarmColors.apricot
    HomeMoveTone.Sage -> WarmColors.sage
    HomeMoveTone.Mist -> WarmColors.mist
    HomeMoveTone.Sand -> WarmColors.sand
}

@Composable
fun HomeMoveTiles(
    cards: List<HomeCardConfig>,
    onCardClick: (String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer padding and the 10dp gap between rows go with the 10dp gap between the tiles in a
    // row.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Five cards give rows of 2, 2 and 1; an empty list renders an empty Column.
        homeMoveRows(cards).forEach { rowCards ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile gets weight 1f, so two tiles share the row width equally; the click
                // forwards comingSoon, and the caller decides what a not-yet-available card does.
                rowCards.forEach { config ->
                    MoveTile(
                        title = config.title,
                        subtitle = config.subtitle,
                        vector = iconFor(config.cardId),
                        tone = homeMoveTone(config.cardId),
                        onClick = { onCardClick(config.cardId, config.comingSoon) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Keeps a lone tile at half width.
                if (rowCards.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun MoveTile(
    title: String,
    subtitle: String,
    vector: ImageVector,
    tone: HomeMoveTone,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nearly every color and decoration below depends on this one flag.
    val isPrimary = tone == HomeMoveTone.Primary
    val tileShape = RoundedCornerShape(18.dp)
    // The painter is remembered before the branch, so it is created on every composition whatever
    // the tone, keeping the remembered state in the same order.
    val topoPattern = rememberVectorPainter(warmTopoPattern)
    val baseModifier = modifier
        .let { m ->
            if (isPrimary) {
                // The shadow comes before clip because clipping first would cut off the shadow
                // drawn outside the tile's shape.
                m.shadow(
                    elevation = 12.dp,
                    shape = tileShape,
                    ambientColor = WarmColors.primary.copy(alpha = 0.2f),
                    spotColor = WarmColors.primary.copy(alpha = 0.7f),
                ).clip(tileShape)
                    .background(WarmColors.gradient)
                    .drawBehind {
                        // The pattern is drawn behind the tile's content but on top of the
                        // gradient background set just above.
                        drawWarmTopo(topoPattern, 240.dp, 60.dp, (-20).dp)
                    }
            } else {
                // Non-primary tiles use the shared warm card style with the same 18dp corner
                // radius as tileShape.
                m.warmCard(18.dp)
            }
        }

    // The tone colors are used only where isPrimary is false, because Primary tiles use white
    // instead.
    val tc = toneColors(tone)

    // Fixing the height at 104dp keeps both tiles in a row the same size, whatever their text, and
    // clickable makes the whole tile the tap target.
    Box(
        modifier = baseModifier
            .height(104.dp)
            .clickable(onClick = onClick),
    ) {
        // A large, faint copy of the icon is pushed past the bottom-end corner; on Primary tiles
        // the clip trims the overflow.
        Icon(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = 10.dp, y = 14.dp)
                .size(68.dp),
            tint = if (isPrimary) Color.White.copy(alpha = 0.16f) else tc.fg.copy(alpha = 0.09f),
        )
        // This content row is centered vertically at the start, on top of the watermark icon,
        // since Box children later in the list draw above earlier ones.
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The chip behind the small icon is white at 20% on the gradient, or the tone's
            // background color otherwise.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(if (isPrimary) Color.White.copy(alpha = 0.2f) else tc.bg),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = vector,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (isPrimary) Color.White else tc.fg,
                )
            }
            Column {
                // Titles stay on one line and end in an ellipsis, because a half-width tile leaves
                // little room.
                Text(
                    text = title,
                    color = if (isPrimary) Color.White else SbColors.Neutral.ink,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = (-0.18).sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The subtitle also stays on one line, 2dp below the title, in a dimmer color than
                // the title.
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = if (isPrimary) Color.White.copy(alpha = 0.85f) else SbColors.Neutral.ink3,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Only Primary tiles show the arrow badge in their top-end corner.
        if (isPrimary) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 9.dp, end = 9.dp)
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(Color.White),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = WarmColors.primary,
                )
            }
        }
    }
}
