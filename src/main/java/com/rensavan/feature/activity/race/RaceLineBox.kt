/*
 * Provides RaceLabel text that lays out its lines like a CSS line box when the style's line height
 * is tighter than the font's natural height. This only happens inside a RaceTheme whose fonts have
 * known metrics. Both RaceLabel overloads pass their final style to raceLineBox. raceLineBox
 * either returns the modifier unchanged or adds a layout step that trims the extra height and
 * shifts the text up. The String overload merges fontSize and fontWeight into the style first, so
 * the line box sees the same sizes Text uses.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import kotlin.math.roundToInt

/**
 * RACE 文字：与 Text 同参，外加 [raceLineBox]，行高小于字体自然度量时按 CSS 行盒（size × lh）排布。
 */
@Composable
fun RaceLabel(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    // An unspecified fontSize or a null weight leaves the style's own values in place, so plain
    // calls use style unchanged.
    val merged = style.merge(fontSize = fontSize, fontWeight = fontWeight)
    Text(
        text = text,
        modifier = modifier.raceLineBox(merged),
        color = color,
        textAlign = textAlign,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        style = merged,
    )
}

/** [RaceLabel] 的富文本版本；inlineContent 同 Text。 */
@Composable
fun RaceLabel(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    inlineContent: Map<String, InlineTextContent> = mapOf(),
    style: TextStyle = LocalTextStyle.current,
) {
    // There is no merge step here because this overload has no fontSize or fontWeight parameters.
    // style goes straight to both Text and the line box.
    Text(
        text = text,
        modifier = modifier.raceLineBox(style),
        color = color,
        textAlign = textAlign,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        inlineContent = inlineContent,
        style = style,
    )
}

/**
 * 行盒：当平台把低于字体自然度量（ascent + descent）的行高补齐时，把多出的高度从上下各裁掉一半，
 * 基线落在 CSS 的位置（半行距 + ascent）。字族度量取自 [RaceFonts.metrics]；不在 RaceTheme 里、
 * 字族未知、行高未指定或不低于自然度量时原样返回。
 */
@Composable
fun Modifier.raceLineBox(style: TextStyle): Modifier {
    // Outside RaceTheme the local is null, and the modifier is returned untouched.
    val metrics = LocalRaceFontsOrNull.current?.metrics(style.fontFamily) ?: return this
    val fontSize = style.fontSize
    val lineHeight = style.lineHeight
    // Only sp values are handled. Em line heights or unspecified sizes skip the adjustment.
    if (!fontSize.isSpecified || !lineHeight.isSpecified || !fontSize.isSp || !lineHeight.isSp) return this
    // padsSubNaturalLineHeight decides from the raw sp numbers whether this line height needs
    // trimming. If it returns false, nothing is changed.
    if (!padsSubNaturalLineHeight(lineHeight.value, fontSize.value)) return this
    val density = LocalDensity.current
    val boxPx = with(density) { lineHeight.toPx() }
    // Natural height is the font size in px times ascent plus descent. For example, 16px with
    // metrics summing to 1.25 gives 20px.
    val naturalPx = with(density) { fontSize.toPx() } * (metrics.ascent + metrics.descent)
    // A box equal to or taller than the natural height needs no trimming.
    if (boxPx >= naturalPx) return this
    // Negative: the half of the platform's padding that sits above the first line (and below the last).
    val halfLeading = (boxPx - naturalPx) / 2f
    return this.layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // Adding twice the negative halfLeading shrinks the height by the whole excess. With
        // halfLeading -2, a measured 40px becomes 36px. The coerce keeps extreme cases from going
        // below zero.
        val height = (placeable.height + 2 * halfLeading).roundToInt().coerceAtLeast(0)
        layout(placeable.width, height) {
            // Placing at a negative y moves the text up by the top half of the excess. The bottom
            // half falls outside the reported height.
            placeable.place(0, halfLeading.roundToInt())
        }
    }
}
