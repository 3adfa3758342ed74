/*
 * Renders a tappable summary card for a list of intro blocks, with the whole card calling onEdit.
 * The title, caption and image strip come straight from the blocks, while the footer counts come
 * from IntroOps. Title and caption fall back to fixed text, and an empty caption or image list
 * hides its row.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.IntroOps
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineTop

@Composable
@Suppress("LONG_METHOD")
fun ComposePreviewCard(blocks: List<IntroBlock>, onEdit: () -> Unit) {
    // Uses the first "h" block's text, so [p, h "Run"] gives "Run"; with no usable heading the
    // title is one placeholder when blocks is empty and another otherwise.
    val title = blocks.firstOrNull { it.t == "h" }?.text ?: if (blocks.isEmpty()) "还没有写活动详情" else "活动详情"
    // Only the first "p" or "q" block counts, and for non-empty blocks with none the caption is
    // "", which skips the caption row below.
    val caption = blocks.firstOrNull { it.t == "p" || it.t == "q" }?.text ?: if (blocks.isEmpty()) "写清楚跑什么、费用包含什么、要带什么" else ""
    // Removed image blocks and those with a null url are dropped, and block order is kept.
    val images = blocks.filter { it.t == "img" && !it.removed }.mapNotNull { it.url }

    // clickable comes before the paddings, so taps on the padded edge also reach onEdit, and the
    // stroke-wide padding keeps content off the border.
    Column(
        Modifier
            .fillMaxWidth()
            .background(RaceColors.card)
            .border(RaceDims.stroke, RaceColors.ink)
            .clickable(onClick = onEdit)
            .padding(RaceDims.stroke)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(9.dp).background(RaceColors.coral))
            RaceLabel(title, color = RaceColors.ink, style = RaceText.heavy(15f))
        }
        if (caption.isNotEmpty()) {
            RaceLabel(
                caption,
                color = RaceColors.text3,
                style = RaceText.sans(13f, lh = 1.65f),
                modifier = Modifier.padding(top = 4.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (images.isNotEmpty()) {
            Row(
                Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Six images show as four thumbnails, while the footer's image count comes
                // separately from IntroOps.imageCount.
                images.take(4).forEach { url ->
                    AsyncImage(
                        model = url, contentDescription = null, contentScale = ContentScale.Crop,
                        modifier = Modifier.size(58.dp).background(RaceColors.mapLand),
                    )
                }
            }
        }
        // lineTop draws the divider, then a hairline and 9dp of padding sit between it and the
        // footer text.
        Row(
            Modifier.padding(top = 10.dp).fillMaxWidth()
                .lineTop().padding(top = RaceDims.hairline).padding(top = 9.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RaceLabel(
                "${IntroOps.charCount(blocks)} 字 · ${IntroOps.imageCount(blocks)} 张图",
                color = RaceColors.mute, style = RaceText.mono(10.5f, 0f),
            )
            // This label has no handler of its own, so tapping it falls through to the card's
            // onEdit.
            RaceLabel("编辑图文 →", color = RaceColors.coral, style = RaceText.heavy(13f))
        }
    }
}
