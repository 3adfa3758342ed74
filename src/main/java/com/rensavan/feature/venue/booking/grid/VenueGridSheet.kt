/*
 * Shows a bottom sheet where the user picks court time slots for one venue and submits them for
 * prepayment. It loads the venue through the view model, collects its state, and shows a spinner,
 * a "not open" message or the booking content. The booking content has date tabs, a grid and a
 * selection bar. The grid turns the flat cell list into rows keyed by start time and columns in
 * the order of `courts`. Cell taps, chip removals, date changes and submits all go back to the
 * view model, which returns a new state that recomposes the sheet. The header and every grid row
 * share one horizontal scroll state, so their columns stay aligned.
 */
package com.rensavan.feature.venue.booking.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbToastType
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.profile.seller.earnings.fenToYuanLabel
import com.rensavan.feature.venue.booking.api.dto.GridCourtDto
import com.rensavan.feature.venue.booking.api.dto.GridDayDto
import com.rensavan.feature.venue.booking.api.dto.PrepayDto
import kotlinx.coroutines.delay
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel

/**
 * 场馆表格式订场弹层（场地=列，时间=行）
 *
 * - 顶部：标题 + 退款政策横幅 + 日期 tab
 * - 中部：时段 × 场地 网格
 * - 底部：已选 chip + 合计 + 提交按钮
 *
 * 状态：加载中 / featureOff / 错误 toast
 */
@Composable
fun VenueGridSheet(
    venueId: String,
    onDismiss: () -> Unit,
    onPrepay: (prepayId: String, prepay: PrepayDto, totalFen: Int, ttlSeconds: Int) -> Unit,
    vm: VenueGridViewModel = koinViewModel(),
) {
    // Every branch below reads this single snapshot, so any change to the view model's state
    // recomposes the whole sheet.
    val s by vm.state.collectAsState()

    // Keyed on `venueId`, so the load runs on first composition and again only when a different
    // venue is passed in; recompositions alone do not reload.
    LaunchedEffect(venueId) { vm.load(venueId) }

    SbBottomSheet(onDismiss) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SbSpacingGenerated.lg)
                    .padding(bottom = SbSpacingGenerated.xl),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            ) {
                Text(
                    "选择场次",
                    style = SbTypeGenerated.titleMd,
                    color = SbColors.Neutral.ink,
                )

                // Sits outside the `when`, so the banner shows whatever refund values the state
                // holds, even while loading or when the feature is off.
                RefundBanner(s.refundFullHours, s.refundPartialPct)

                // Branch order matters: `loading` is checked before `featureOff`, so a loading
                // state hides the feature-off message until loading ends.
                when {
                    s.loading -> Box(Modifier.fillMaxWidth().height(200.dp), Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(36.dp), color = SbColors.Brand.primary, strokeWidth = 3.dp)
                    }
                    s.featureOff -> Text(
                        "场馆预订暂未开放",
                        modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.xl),
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.bodyMd,
                        textAlign = TextAlign.Center,
                    )
                    else -> {
                        DateTabRow(s.days, s.selectedDate) { vm.selectDate(it) }

                        if (s.cells.isEmpty() && !s.loading) {
                            Box(Modifier.fillMaxWidth().height(120.dp), Alignment.Center) {
                                Text("当日无可订场次", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
                            }
                        } else {
                            // `weight(1f, fill = false)` gives the grid at most the column's
                            // leftover height without stretching it, so a short grid stays compact
                            // and the selection bar below keeps its space.
                            VenueGridArea(
                                courts = s.courts,
                                cells = s.cells,
                                selected = s.selected,
                                onToggle = { vm.toggle(it) },
                                modifier = Modifier.weight(1f, fill = false),
                            )
                        }

                        // The bar is composed only when at least one cell is selected, so submit
                        // cannot be tapped with an empty selection.
                        if (s.selected.isNotEmpty()) {
                            SelectedBar(
                                selected = s.selected,
                                onRemove = { vm.toggle(it) },
                                submitting = s.submitting,
                                onSubmit = { vm.submit(onPrepay) },
                            )
                        }
                    }
                }
            }

            // 浮动错误 toast
            s.errorToast?.let { err ->
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxl)) {
                    SbToast(message = err, type = SbToastType.Error)
                }
                // Keyed on the message text: a new, different error restarts the 3-second timer.
                // The same text posted again while still shown does not restart it.
                LaunchedEffect(err) {
                    delay(3000)
                    vm.clearToast()
                }
            }
        }
    }
}

// ── 退款政策横幅 ───────────────────────────────────────────────

@Composable
private fun RefundBanner(refundFullHours: Int, refundPartialPct: Int) {
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SbRadiusGenerated.sm))
            .background(SbColors.Brand.primary.copy(alpha = 0.08f))
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
    ) {
        Text(
            "开场前${refundFullHours}小时可全额退 · 之后退$refundPartialPct%",
            style = SbTypeGenerated.labelSm,
            color = SbColors.Brand.primary,
        )
    }
}

// ── 日期 tab ───────────────────────────────────────────────────

@Composable
private fun DateTabRow(
    days: List<GridDayDto>,
    selectedDate: String?,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            // Dates are used as stable lazy keys, so `days` must not contain the same date twice,
            // or the lazy list will reject the duplicate key.
            items(days, key = { it.date }) { day ->
                DateChip(
                    date = day.date,
                    selected = day.date == selectedDate,
                    onClick = { onSelect(day.date) },
                )
            }
        }
        // 当日可订场次数提示
        days.firstOrNull { it.date == selectedDate }?.let { selDay ->
            Text(
                "${selDay.bookableCount}场可订",
                style = SbTypeGenerated.labelSm,
                color = SbColors.Neutral.ink3,
            )
        }
    }
}

@Composable
private fun DateChip(date: String, selected: Boolean, onClick: () -> Unit) {
    // The parse result is cached per date string, so recompositions caused by selection changes do
    // not parse again.
    val label = remember(date) { friendlyDateLabel(date) }
    SbChip(
        label = label,
        selected = selected,
        onClick = onClick,
    )
}

// 解析失败时原样返回日期字符串
private fun friendlyDateLabel(dateStr: String): String = try {
    // `LocalDate.parse` takes ISO year-month-day text and gives a label with unpadded month and
    // day. Any text it rejects falls through to the catch and is shown unchanged.
    val date = LocalDate.parse(dateStr)
    "${date.monthNumber}月${date.dayOfMonth}日"
} catch (e: Exception) {
    dateStr
}

// ── 网格主体：时段 × 场地 ────────────────────────────────────

@Composable
private fun VenueGridArea(
    courts: List<GridCourtDto>,
    cells: List<GridCell>,
    selected: List<GridCell>,
    onToggle: (GridCell) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The header and the data rows use these same two widths, which keeps each court name above
    // its column of cells.
    val cellW = 64.dp
    val timeColW = 44.dp

    // 按 startAtMillis 分组，行 = 时段，列 = 场地
    val times = remember(cells) { cells.map { it.startAtMillis }.distinct().sorted() }
    // `times` lists each distinct start time once in ascending order, one grid row per entry.
    // `courtOrder` maps a court id to its column index in the order of `courts`.
    val courtOrder = remember(courts) { courts.mapIndexed { i, c -> c.id to i }.toMap() }
    // Recomputed only when `cells` or `courts` change. It builds one array per start time, with a
    // slot for each court and unfilled slots left null.
    val cellMap = remember(cells, courts) {
        // Map<startAtMillis, Array<GridCell?>> indexed by court position
        val m = mutableMapOf<Long, Array<GridCell?>>()
        // A cell whose `courtId` is not in `courts` is skipped. If two cells share a time and
        // court, the later one in `cells` overwrites the earlier.
        cells.forEach { cell ->
            val colIdx = courtOrder[cell.courtId] ?: return@forEach
            val row = m.getOrPut(cell.startAtMillis) { Array(courts.size) { null } }
            row[colIdx] = cell
        }
        m
    }

    // Horizontal scrolling is turned on only above four courts. Four columns take 4 × 64 = 256dp
    // plus the 44dp time column, which is 300dp in total.
    val needsHScroll = courts.size > 4
    val hScrollState = rememberScrollState()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        // 表头：时段列占位 + 场地名称列
        Row(modifier = Modifier.height(32.dp), verticalAlignment = Alignment.Top) {
            Spacer(Modifier.width(timeColW))
            Row(
                modifier = if (needsHScroll) Modifier.horizontalScroll(hScrollState) else Modifier,
                verticalAlignment = Alignment.Top,
            ) {
                courts.forEach { court ->
                    Box(
                        modifier = Modifier.width(cellW),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            court.name,
                            style = SbTypeGenerated.labelSm,
                            color = SbColors.Neutral.ink2,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        // 数据行：每行一个时段
        LazyColumn {
            // A time whose cells were all skipped for unknown courts still has a row in `times`
            // but no entry in `cellMap`, so the fallback array draws it as all placeholders.
            items(times.size) { timeIdx ->
                val rowCells = cellMap[times[timeIdx]] ?: Array<GridCell?>(courts.size) { null }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // 时间列
                    Box(
                        modifier = Modifier.width(timeColW),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Text(
                            hourLabel(times[timeIdx]),
                            style = SbTypeGenerated.labelSm,
                            color = SbColors.Neutral.ink3,
                            softWrap = false,
                        )
                    }
                    // 场地列
                    Row(
                        modifier = if (needsHScroll) Modifier.horizontalScroll(hScrollState) else Modifier,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // `rowCells` always has `courts.size` entries, so every row draws one box
                        // per court, in the same order as the header.
                        rowCells.forEach { cell ->
                            Box(
                                modifier = Modifier.width(cellW).padding(horizontal = 2.dp),
                            ) {
                                // A missing cell is drawn as a closed placeholder box. Because
                                // `open` is false, it shows "—" and gets no click handler.
                                if (cell == null) {
                                    GridCellBox(
                                        cell = GridCell(
                                            slotId = "",
                                            startAtMillis = 0L,
                                            courtId = "",
                                            courtName = "",
                                            open = false,
                                            priceFen = 0,
                                        ),
                                        selected = false,
                                        onClick = {},
                                    )
                                } else {
                                    GridCellBox(
                                        cell = cell,
                                        selected = selected.any {
                                            // Selection is matched by start time plus court id
                                            // rather than by `slotId`, so a cell counts as
                                            // selected even if it is a new object after a reload.
                                            it.startAtMillis == cell.startAtMillis && it.courtId == cell.courtId
                                        },
                                        onClick = { onToggle(cell) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Formats the slot start as zero-padded 24-hour "HH:mm". For example, 9:05 becomes "09:05".
 */
private fun hourLabel(epochMillis: Long): String {
    val instant = Instant.fromEpochMilliseconds(epochMillis)
    // Uses the device's current time zone, so the same epoch value shows a different hour on
    // devices set to different zones.
    val ldt = instant.toLocalDateTime(TimeZone.currentSystemDefault())
    val h = ldt.hour.toString().padStart(2, '0')
    val m = ldt.minute.toString().padStart(2, '0')
    return "$h:$m"
}

@Composable
private fun GridCellBox(
    cell: GridCell,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // In each of these three `when` blocks, `selected` is checked before `open`, so a selected
    // cell always takes the brand colours whatever its open flag.
    val bgColor = when {
        selected -> SbColors.Brand.primary
        cell.open -> SbColors.Neutral.surface
        else -> SbColors.Neutral.background
    }
    val borderColor = when {
        selected -> SbColors.Brand.primary
        cell.open -> SbColors.Brand.primary.copy(alpha = 0.3f)
        else -> SbColors.Neutral.divider
    }
    val textColor = when {
        selected -> SbColors.Neutral.surface
        cell.open -> SbColors.Brand.primary
        else -> SbColors.Neutral.ink3
    }
    // Integer division drops the fen remainder: 2550 fen shows as "¥25". The totals in the
    // selection bar go through `fenToYuanLabel` instead.
    val itemLabel = if (cell.open) "¥${cell.priceFen / 100}" else "—"

    // The click modifier is added only for open cells, so closed cells and placeholders ignore
    // taps, and a selected cell that is not open can only be removed through its chip.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(SbRadiusGenerated.sm))
            .background(bgColor)
            .border(1.dp, borderColor, RoundedCornerShape(SbRadiusGenerated.sm))
            .then(if (cell.open) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            itemLabel,
            style = SbTypeGenerated.labelSm.copy(fontSize = 11.sp),
            color = textColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

// ── 已选 chip 条 + 合计 + 提交按钮 ────────────────────────────

@Composable
private fun SelectedBar(
    selected: List<GridCell>,
    onRemove: (GridCell) -> Unit,
    submitting: Boolean,
    onSubmit: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // 已选 chip（FlowRow）
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
            selected.forEach { cell ->
                SelectedChip(
                    cell = cell,
                    onRemove = { onRemove(cell) },
                )
            }
        }

        // 合计 + 提交按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The total is computed from the current selection on each recomposition and is used
            // again in the button label below.
            Text(
                "合计 ${fenToYuanLabel(totalFen(selected))}",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Neutral.ink,
            )
            // While `submitting` is true, the button is disabled and shows its loading state,
            // which blocks a second submit until the view model clears the flag.
            SbButton(
                text = "提交订单 ${fenToYuanLabel(totalFen(selected))}",
                onClick = onSubmit,
                enabled = !submitting,
                loading = submitting,
            )
        }
    }
}

@Composable
private fun SelectedChip(cell: GridCell, onRemove: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(SbColors.Brand.primary.copy(alpha = 0.10f))
            .padding(start = SbSpacingGenerated.sm, end = SbSpacingGenerated.xs, top = 4.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The chip label is cached per cell and built only when the cell object changes.
        val label = remember(cell) { cellChipLabel(cell) }
        Text(label, style = SbTypeGenerated.labelSm, color = SbColors.Brand.primary)
        // Tapping the close icon calls `onRemove`, which the sheet routes to the same `vm.toggle`
        // used when a grid cell is tapped.
        Icon(
            Icons.Filled.Close,
            contentDescription = "移除",
            modifier = Modifier.size(14.dp).clickable(onClick = onRemove),
            tint = SbColors.Brand.primary,
        )
    }
}
