/*
 * Turns a list of intro blocks into a vertical Compose layout, choosing a visual for each block by
 * its type tag and dropping blocks flagged removed. Text-bearing blocks go through boldAnnotated,
 * which asks IntroOps.normalizeBold for the spans to style against the text length, so raw bold
 * ranges are never applied directly. The image branch uses a custom layout modifier to draw wider
 * than its slot while reporting only the slot's own width to the parent Column.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.IntroOps

/**
 * The whole text is appended first, then a black-weight style is layered over each normalized
 * pair; the pairs are destructured as (start, end), so normalizeBold must yield two-component
 * elements.
 */
fun boldAnnotated(text: String, ranges: List<List<Int>>): AnnotatedString = buildAnnotatedString {
    append(text)
    IntroOps.normalizeBold(text.length, ranges).forEach { (s, e) ->
        addStyle(SpanStyle(fontWeight = FontWeight.Black), s, e)
    }
}

/**
 * Renders the rich-text blocks (p / h / q / img / ul), skipping removed ones.
 * Quote = ink bar; image = full-bleed with optional caption;
 * heading = coral square + heavy type; bold runs use the black weight.
 */
@Composable
fun RaceRichText(blocks: List<IntroBlock>, modifier: Modifier = Modifier) {
    // Filtering happens before indexing, so idx counts only live blocks: a heading preceded only
    // by removed blocks still gets the smaller 4dp top padding of a first block.
    val live = blocks.filter { !it.removed }
    Column(modifier = modifier.fillMaxWidth()) {
        // A tag other than h, p, q, ul or img matches no branch and renders nothing, since this
        // when has no else.
        live.forEachIndexed { idx, b ->
            when (b.t) {
                "h" -> Row(
                    modifier = Modifier.padding(top = if (idx == 0) 4.dp else 18.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Box(Modifier.size(10.dp).background(RaceColors.coral))
                    // Null heading text renders as an empty label rather than skipping the row.
                    RaceLabel(b.text ?: "", color = RaceColors.ink, style = RaceText.heavy(16.5f, lh = 1.8f))
                }
                "p" -> RaceLabel(
                    text = boldAnnotated(b.text ?: "", b.bold),
                    color = RaceColors.body,
                    style = RaceText.sans(15f, lh = 1.8f),
                )
                "q" -> Row(modifier = Modifier.padding(top = 14.dp).height(IntrinsicSize.Min)) {
                    // fillMaxHeight has a bounded height to fill only because the Row is sized
                    // with IntrinsicSize.Min, which makes the bar match the quote label's height.
                    Box(Modifier.width(4.dp).fillMaxHeight().background(RaceColors.ink))
                    RaceLabel(
                        boldAnnotated(b.text ?: "", b.bold),
                        modifier = Modifier.padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
                        color = RaceColors.ink,
                        style = RaceText.sans(14f, weight = FontWeight.Bold, lh = 1.8f),
                    )
                }
                "ul" -> Column {
                    (b.items ?: emptyList()).forEach { it2 ->
                        Row {
                            // The fixed 18dp dash column makes every item's text start at the same
                            // offset.
                            RaceLabel("—", Modifier.width(18.dp), RaceColors.mute, style = RaceText.sans(15f, lh = 1.8f))
                            RaceLabel(boldAnnotated(it2.text, it2.bold), color = RaceColors.body, style = RaceText.sans(15f, lh = 1.8f))
                        }
                    }
                }
                "img" -> {
                    // Full-bleed image: widened by 20dp on each side and shifted left by 20dp,
                    // so it reaches past the parent's horizontal gutter.
                    Column(
                        modifier = Modifier
                            .padding(top = 12.dp, bottom = 4.dp)
                            .layout { measurable, constraints ->
                                val gutterPx = 20.dp.roundToPx()
                                // Minimum and maximum width are both pinned, forcing an exact
                                // width; for example, with maxWidth 360px and 20dp rounding to
                                // 60px, the child is measured at exactly 480px.
                                val widened = constraints.copy(
                                    minWidth = constraints.maxWidth + gutterPx * 2,
                                    maxWidth = constraints.maxWidth + gutterPx * 2,
                                )
                                val placeable = measurable.measure(widened)
                                // Reporting the original maxWidth keeps the parent Column from
                                // growing, and placing at -gutterPx makes the 480px child overhang
                                // 60px on each side of the 360px slot.
                                layout(constraints.maxWidth, placeable.height) {
                                    placeable.place(-gutterPx, 0)
                                }
                            },
                    ) {
                        // With FillWidth, the image's height follows its aspect ratio at the
                        // widened width.
                        AsyncImage(
                            model = b.url,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth(),
                            contentScale = ContentScale.FillWidth,
                        )
                        // A local val lets the isNullOrBlank check smart-cast the caption to a
                        // non-null String.
                        val cap = b.cap
                        if (!cap.isNullOrBlank()) {
                            // The 20dp side padding insets the caption again inside the widened
                            // column, back in line with the surrounding text.
                            RaceLabel(
                                cap,
                                modifier = Modifier.padding(start = 20.dp, top = 6.dp, end = 20.dp),
                                color = RaceColors.mute,
                                style = RaceText.mono(10.5f, letterEm = 0.06f, lh = 1.8f),
                            )
                        }
                    }
                }
            }
        }
    }
}
