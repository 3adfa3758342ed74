/*
 * Renders a bottom sheet for choosing one route, driven entirely by the state flow of
 * RoutePickerViewModel. Source tabs, the search field and the filter chips only forward user input
 * to the view model, and the sheet redraws from the `ui` state it publishes. Tapping a row only
 * marks that route in the view model. The picked summary reaches the caller through onPick only
 * when the confirm button is pressed. RouteItemRow draws one list entry and reports taps back
 * through its click lambda.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.detail.RaceOfficialTag
import com.rensavan.feature.activity.list.kmLabel
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRouteThumb
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceTabs
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.raceShape
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.route.list.difficultyLabel

/**
 * The default view model key includes a timestamp that is remembered once per entry into
 * composition. Recompositions keep the same instance, while reopening the sheet produces a new key
 * and so fresh picker state.
 */
@Composable
fun RoutePickerSheet(
    currentSport: String?,
    selectedId: String?,
    onPick: (RouteSummaryDto) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
    vm: RoutePickerViewModel = koinViewModel(key = "route-picker-${remember { epochMillis() }}"),
) {
    val ui by vm.ui.collectAsState()
    // Keyed on Unit, so load runs once per entry into composition. Later changes to currentSport
    // or selectedId do not reload the list.
    LaunchedEffect(Unit) { vm.load(currentSport, selectedId) }

    RaceSheet(onDismiss) {
        RaceSheetHeader("选择路线", onDismiss)
        // The "no route" row appears only when the caller passed a selected route, so there is
        // something to clear.
        if (selectedId != null) RaceLabel(
            "不选路线", Modifier.fillMaxWidth().lineBottom().padding(bottom = RaceDims.hairline)
                .clickable(onClick = onClear).padding(vertical = 12.dp),
            color = RaceColors.ink, style = RaceText.sans(14.5f, FontWeight.Bold),
        )

        // Tab positions follow RouteSource.entries order, so a tab index maps straight back to an
        // entry through entries[it]. A source with no count entry shows 0.
        RaceTabs(
            options = RouteSource.entries.map { it.label to (ui.counts[it] ?: 0) },
            selected = RouteSource.entries.indexOf(ui.source),
            onSelect = { vm.setSource(RouteSource.entries[it]) },
            modifier = Modifier.padding(top = 10.dp),
        )
        // The inner padding by the stroke width keeps the field content clear of the drawn border.
        Row(
            Modifier.padding(top = 10.dp).fillMaxWidth().height(40.dp)
                .background(RaceColors.card).border(RaceDims.stroke, RaceColors.ink).padding(horizontal = RaceDims.stroke)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(RaceIcons.search, null, Modifier.size(17.dp), tint = RaceColors.mute)
            // The placeholder is drawn before inner(), so the typed text sits over it. It
            // disappears as soon as the query is non-empty.
            BasicTextField(
                value = ui.query, onValueChange = vm::setQuery, modifier = Modifier.weight(1f),
                textStyle = RaceText.sans(13.5f).copy(color = RaceColors.ink), singleLine = true,
                cursorBrush = SolidColor(RaceColors.ink),
                decorationBox = { inner ->
                    if (ui.query.isEmpty()) RaceLabel("搜路线名或城市", color = RaceColors.mute, style = RaceText.sans(13.5f))
                    inner()
                },
            )
        }
        Row(Modifier.padding(top = 10.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each chip is an id-label pair. A chip is highlighted, with ink fill and white text,
            // only when its id equals ui.chip.
            ui.chips.forEach { (id, label) ->
                val sel = id == ui.chip
                Box(
                    Modifier.height(28.dp).background(if (sel) RaceColors.ink else RaceColors.paper, raceShape)
                        .border(RaceDims.hairline, RaceColors.ink, raceShape).clickable { vm.setChip(id) }
                        .padding(horizontal = RaceDims.hairline + 10.dp),
                    contentAlignment = Alignment.Center,
                ) { RaceLabel(label, color = if (sel) RaceColors.white else RaceColors.ink, maxLines = 1, style = RaceText.sans(12.5f, FontWeight.Bold)) }
            }
        }
        when {
            // Branch order matters. While loading is true, no failure or empty message is shown
            // even if a failure flag is set. A failure of the current source alone is enough to
            // show the retry label.
            ui.loading -> RaceLabel("加载中…", Modifier.padding(vertical = 18.dp), color = RaceColors.mute, style = RaceText.sans(12.5f))
            ui.failed || ui.source in ui.failedSources -> RaceLabel(
                "加载失败，点这里重试", Modifier.clickable(onClick = vm::retry).padding(vertical = 18.dp),
                color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold),
            )
            // The empty message differs only for the MINE source. The item rows below are rendered
            // in every branch.
            ui.items.isEmpty() -> RaceLabel(
                if (ui.source == RouteSource.MINE) "你还没有这类路线" else "这里还没有路线",
                Modifier.padding(vertical = 18.dp), color = RaceColors.mute, style = RaceText.sans(12.5f),
            )
        }
        // Keying by id lets each row keep its identity when the list is filtered or reordered.
        ui.items.forEach { dto ->
            key(dto.id) { RouteItemRow(dto, dto.id == ui.selectedId, { vm.select(dto.id) }) }
        }
        // Read on every recomposition. The button stays disabled until the view model reports a
        // selected route, and onPick then receives that summary.
        val picked = vm.selectedRoute()
        RaceButton(
            "用这条路线", { picked?.let(onPick) }, Modifier.padding(top = 16.dp), enabled = picked != null,
        )
    }
}

/**
 * Draws one route as a horizontal row: a thumbnail of the preview path, name and stats text, and a
 * radio-style marker reflecting `selected`.
 */
@Composable
private fun RouteItemRow(dto: RouteSummaryDto, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().lineBottom().padding(bottom = RaceDims.hairline).clickable(onClick = onClick)
            .drawBehind { // 选中标记：行左缘外侧的竖条
                // drawBehind comes before the vertical padding, so `size` is the full row height.
                // The bar starts 20dp left of the row edge and is inset 10dp at top and bottom.
                // For example, an 86dp row gets a 4×66dp bar.
                if (selected) drawRect(
                    RaceColors.coral,
                    Offset(-20.dp.toPx(), 10.dp.toPx()), Size(4.dp.toPx(), size.height - 20.dp.toPx()),
                )
            }
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A missing previewPath is passed as an empty list rather than null.
        Box(
            Modifier.size(92.dp, 66.dp).border(RaceDims.stroke, RaceColors.ink).padding(RaceDims.stroke),
            contentAlignment = Alignment.TopStart,
        ) { RaceRouteThumb(dto.previewPath ?: emptyList(), Modifier.fillMaxSize(), strokeWidth = 2.5.dp) }
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // fill = false lets a long name shrink and ellipsize to leave room for the
                // official tag without stretching when short.
                RaceLabel(dto.name, Modifier.weight(1f, fill = false), color = RaceColors.ink, maxLines = 1, style = RaceText.heavy(14.5f))
                if (dto.featured) RaceOfficialTag(Modifier.padding(start = 6.dp))
            }
            // Any null part is dropped before joining, so no stray separators appear.
            RaceLabel(
                listOfNotNull(kmLabel(dto.distanceM), difficultyLabel(dto.difficulty), dto.city).joinToString(" · "),
                Modifier.padding(top = 3.dp), color = RaceColors.mute, style = RaceText.mono(10.5f, 0.03f),
            )
            // Non-featured routes always get the self-built label. The favorites part appears only
            // above zero. A featured route with 0 favorites yields an empty caption, which the
            // next check skips.
            val caption = listOfNotNull(
                if (dto.featured) null else "自建路线",
                if (dto.favoritesCount > 0) "${dto.favoritesCount} 人收藏" else null,
            ).joinToString(" · ")
            if (caption.isNotEmpty()) {
                RaceLabel(caption, Modifier.padding(top = 2.dp), color = RaceColors.mute, style = RaceText.sans(11f))
            }
        }
        Box(
            Modifier.width(22.dp), contentAlignment = Alignment.TopStart,
        ) {
            // The radio ring is always drawn. When selected, a paper disc is filled inside it and,
            // after 4dp padding, an ink dot, giving a ring, gap and dot.
            Box(
                Modifier.size(20.dp).clip(CircleShape).border(RaceDims.stroke, RaceColors.ink, CircleShape)
                    .padding(RaceDims.stroke),
                contentAlignment = Alignment.TopStart,
            ) { if (selected) Box(Modifier.fillMaxSize().background(RaceColors.paper, CircleShape).padding(4.dp).background(RaceColors.ink, CircleShape)) }
        }
    }
}
