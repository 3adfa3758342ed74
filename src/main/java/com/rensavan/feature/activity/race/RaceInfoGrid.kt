package com.rensavan.feature.activity.race

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Race Info grid — a 2-col symmetric hairline grid: a thick ink top rule and a
 * hairline bottom; a hairline BOTTOM on every row except the last; a hairline
 * RIGHT on the left cell of every row. No "+" gutter.
 *
 * Each [cells] entry is one column cell; pass an odd count (or an empty lambda)
 * to leave the unused right cell empty.
 */
@Composable
fun RaceInfoGrid(cells: List<@Composable ColumnScope.() -> Unit>, modifier: Modifier = Modifier) {
    // The inner padding matches each rule's thickness so the cells start clear of the top and
    // bottom rules.
    Column(
        modifier = modifier
            .padding(start = RaceDims.page, top = 18.dp, end = RaceDims.page)
            .fillMaxWidth()
            .lineTop(RaceDims.heavy, RaceColors.ink)
            .lineBottom(RaceDims.hairline, RaceColors.ink)
            .padding(top = RaceDims.heavy, bottom = RaceDims.hairline),
    ) {
        // chunked(2) yields rows of two with a single-cell tail; the last row index is (size - 1)
        // / 2, e.g. 5 cells give rows 0, 1, 2 and (5 - 1) / 2 = 2. An empty list draws no rows.
        cells.chunked(2).forEachIndexed { rowIndex, pair ->
            val isLastRow = rowIndex == (cells.size - 1) / 2
            // Min intrinsic height lets the left cell's fillMaxHeight stretch to the taller cell,
            // so its right hairline spans the whole row.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .then(if (!isLastRow) Modifier.lineBottom().padding(bottom = RaceDims.hairline) else Modifier),
            ) {
                // The hairline-wide end padding comes before the content padding, which keeps the
                // text off the divider.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .lineEnd()
                        .padding(end = RaceDims.hairline)
                        .padding(top = 12.dp, end = 12.dp, bottom = 13.dp),
                ) { pair[0]() }
                // The right cell still takes half the width when the pair has one entry; it just
                // stays blank.
                Column(
                    Modifier
                        .weight(1f)
                        .padding(start = 14.dp, top = 12.dp, bottom = 13.dp),
                ) { if (pair.size > 1) pair[1]() }
            }
        }
    }
}

/**
 * Convenience content for a race-info cell: kick label, title + optional
 * unit, an optional progress bar, and a note line.
 */
@Composable
fun ColumnScope.RaceInfoCell(
    kick: String,
    title: String? = null,
    subtitle: String? = null,
    muted: Boolean = false,
    tag: String? = null,
    note: String? = null,
    action: String? = null,
    onAction: (() -> Unit)? = null,
    progress: Float? = null,
) {
    RaceKick(kick)
    if (tag != null) {
        RaceLabel(tag, Modifier.padding(top = 7.dp), RaceColors.ink, style = RaceText.heavy(16f))
    }
    if (title != null) {
        Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
            // alignByBaseline overrides the Bottom alignment, so the large title and the subtitle
            // share a text baseline.
            RaceLabel(title, Modifier.alignByBaseline(), RaceColors.ink, style = RaceText.bebas(34f, 0.9f))
            if (subtitle != null) {
                RaceLabel(
                    subtitle,
                    Modifier.alignByBaseline(),
                    if (muted) RaceColors.mute else RaceColors.ink,
                    style = RaceText.sans(13f, androidx.compose.ui.text.font.FontWeight.Bold),
                )
            }
        }
    }
    if (progress != null) {
        RaceBar3(progress, Modifier.padding(top = 6.dp))
    }
    if (note != null) {
        RaceLabel(note, Modifier.padding(top = 3.dp), RaceColors.mute, style = RaceText.sans(11.5f))
    }
    // The action text shows even without onAction; clicks are then disabled.
    if (action != null) {
        RaceLabel(
            action,
            Modifier
                .padding(top = 3.dp)
                .clickable(enabled = onAction != null) { onAction?.invoke() },
            RaceColors.coral,
            style = RaceText.sans(11.5f, androidx.compose.ui.text.font.FontWeight.Bold),
        )
    }
}
