/*
 * Shows the owner-side slot grid for one venue: it collects the view model's state, asks the view
 * model to load the venue whenever venueId changes, and renders either a spinner, a feature-off
 * placeholder, or date tabs over a court-by-time grid. The grid area turns the flat cell list into
 * rows keyed by start time and columns keyed by each court's position in courts. Each cell's
 * status picks its colours, its label and which view-model call a tap makes. A tap on an open cell
 * goes through vm.requestCloseSlot, and the confirmation modal is shown whenever
 * state.confirmCloseSlotId is non-null. Error toasts are cleared through vm.clearToast after 2.5
 * seconds.
 */
package com.rensavan.feature.venue.operate.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.ModalAction
import com.rensavan.design.component.SbModal
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbToastType
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.booking.api.dto.GridCourtDto
import com.rensavan.feature.venue.booking.api.dto.GridDayDto
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel

/**
 * 管理者端场次网格页。
 *
 * 结构：
 * ```
 * VenueGridManageScreen
 * ├─ SbTopBar("场次管理", Icons.ArrowBack)
 * ├─ CircularProgressIndicator // state.loading = true 时
 * ├─ ComingSoonScreen          // feature_off 时
 * ├─ OwnerDateTabRow           // 日期 Tab
 * ├─ "当日无场次" / OwnerGridArea // 空状态 / 网格
 * ├─ SbToast                   // state.errorToast 非 null 时
 * └─ SbModal                   // state.confirmCloseSlotId 非 null 时
 * ```
 *
 * @param venueId 场馆 ID
 * @param onBack  返回回调
 */
@Composable
fun VenueGridManageScreen(
    venueId: String,
    onBack: () -> Unit,
    vm: VenueGridManageViewModel = koinViewModel(),
) {
    // Every new state the view model emits recomposes the screen. vm defaults to a Koin-resolved
    // instance, so callers and tests can pass their own.
    val state by vm.state.collectAsState()

    // venueId 变化时加载场馆数据
    LaunchedEffect(venueId) { vm.load(venueId) }

    // The outer Box lets the toast overlay the scaffold at the bottom centre. The close-confirm
    // modal is emitted after this Box, outside it.
    Box(Modifier.fillMaxSize()) {
        SbScreenScaffold(
            topBar = {
                SbTopBar(
                    title = "场次管理",
                    action = IconAction(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = "返回",
                    ),
                )
            },
            containerColor = SbColors.Neutral.background,
        ) { pad ->
            when {
                // ── 加载中 ──────────────────────────────────────────────────────────────────
                state.loading -> {
                    // loading is checked first, so while it is true neither the feature-off
                    // placeholder nor the grid is shown, even if featureOff is also set.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .padding(pad),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                            color = SbColors.Brand.primary,
                            strokeWidth = 3.dp,
                        )
                    }
                }

                // ── 功能关闭 ─────────────────────────────────────────────────────────────────
                state.featureOff -> {
                    // When the feature is off, this placeholder replaces the date tabs and the
                    // grid entirely, so no slot can be opened or closed from this screen.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .padding(pad),
                    ) {
                        ComingSoonScreen(
                            title = "场馆经营即将开放",
                            subtitle = "场次管理功能正在内测，敬请期待。",
                        )
                    }
                }

                // ── 正常态 ───────────────────────────────────────────────────────────────────
                else -> {
                    // Horizontal lg padding applies to both the tab row and the grid, so the
                    // grid's time column starts flush with the first date pill.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(pad)
                            .padding(horizontal = SbSpacingGenerated.lg),
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                    ) {
                        // 日期 Tab
                        OwnerDateTabRow(
                            days = state.days,
                            selectedDate = state.selectedDate,
                            onSelect = { vm.selectDate(it) },
                        )

                        // 网格区域（空状态 / 正常态）
                        if (state.cells.isEmpty() && !state.loading) {
                            // Shown when there are no cells. The tab row above stays visible, so
                            // the owner can still switch to another date.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(120.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = "当日无场次",
                                    color = SbColors.Neutral.ink3,
                                    style = SbTypeGenerated.bodyMd,
                                )
                            }
                        } else {
                            // Taps are routed asymmetrically. An open cell calls requestCloseSlot,
                            // so closing waits for the modal. A closed cell calls openSlot
                            // directly, with no confirmation.
                            OwnerGridArea(
                                courts = state.courts,
                                cells = state.cells,
                                onRequestClose = { vm.requestCloseSlot(it) },
                                onOpen = { vm.openSlot(it) },
                            )
                        }
                    }
                }
            }
        }

        // 底部 Toast
        state.errorToast?.let { message ->
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = SbSpacingGenerated.xxl * 2),
            ) {
                // The toast is drawn on top of the scaffold content because it is emitted later
                // inside the same Box.
                SbToast(message = message, type = SbToastType.Error)
            }
            // The effect is keyed on the message text. A different message restarts the timer,
            // while the same text arriving again does not. When errorToast becomes null, this
            // block leaves composition and any pending delay is cancelled.
            LaunchedEffect(message) {
                // 2500 ms, so each distinct error stays visible for about two and a half seconds
                // before clearToast runs.
                delay(2_500)
                vm.clearToast()
            }
        }
    }

    // 关闭场次确认 Modal
    state.confirmCloseSlotId?.let { slotId ->
        SbModal(
            title = "关闭场次",
            description = "关闭该场次后将不可预订",
            primaryAction = ModalAction(
                label = "确认关闭",
                onClick = { vm.confirmCloseSlot(slotId) },
                isDanger = true,
            ),
            secondaryAction = ModalAction(
                label = "取消",
                onClick = { vm.dismissConfirm() },
            ),
            onDismiss = { vm.dismissConfirm() },
        )
    }
}

/** 管理者端日期 Tab 行 */
@Composable
private fun OwnerDateTabRow(
    days: List<GridDayDto>,
    selectedDate: String?,
    onSelect: (String) -> Unit,
) {
    // Date pills scroll horizontally, so any number of days fits in the row.
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // Items are keyed by the date string. LazyRow requires unique keys, so days must not
        // contain the same date twice.
        items(days.size, key = { days[it].date }) { index ->
            val item = days[index]
            // A null selectedDate matches no pill, so no tab is highlighted.
            val isSelected = item.date == selectedDate
            // clip comes before background so the fill follows the pill shape. clickable comes
            // before padding so the whole padded pill is the tap target.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(
                        if (isSelected) SbColors.Brand.primary
                        else SbColors.Neutral.surface,
                    )
                    .border(
                        1.dp,
                        if (isSelected) SbColors.Brand.primary else SbColors.Neutral.divider,
                        RoundedCornerShape(SbRadiusGenerated.pill),
                    )
                    .clickable { onSelect(item.date) }
                    .padding(
                        horizontal = SbSpacingGenerated.md,
                        vertical = SbSpacingGenerated.sm,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Weekday on top in a 10 sp label, formatted date below. When the date string
                // cannot be parsed, both lines fall back as described on their helpers.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = item.dayOfWeek,
                        color = if (isSelected) Color.White else SbColors.Neutral.ink2,
                        style = SbTypeGenerated.labelSm.copy(fontSize = 10.sp),
                    )
                    // ownerDateLabel falls back to the raw date string, so a malformed date still
                    // shows text here.
                    Text(
                        text = ownerDateLabel(item.date),
                        color = if (isSelected) Color.White else SbColors.Neutral.ink,
                        style = SbTypeGenerated.labelSm,
                    )
                }
            }
        }
    }
}

/** 将 "yyyy-MM-dd" 格式化为展示文字，解析失败时原样返回 */
internal fun ownerDateLabel(dateStr: String): String {
    // LocalDate.parse accepts ISO yyyy-MM-dd. The result is the month number and the day number,
    // each followed by an escaped character, with no zero padding.
    return try {
        val d = LocalDate.parse(dateStr)
        "${d.monthNumber}\u6708${d.dayOfMonth}\u65e5"
    } catch (e: Exception) {
        // Any parse failure returns the input unchanged instead of throwing during composition.
        dateStr
    }
}

/** "yyyy-MM-dd" 对应的星期（周一…周日），解析失败时为空 */
private val GridDayDto.dayOfWeek: String
    get() = try {
        "周" + "一二三四五六日"[LocalDate.parse(date).dayOfWeek.ordinal]
    } catch (e: Exception) {
        ""
    }

/** OwnerGridArea：列头 + LazyColumn 时间轴 + CellBox */
@Composable
private fun OwnerGridArea(
    courts: List<GridCourtDto>,
    cells: List<OwnerGridCell>,
    onRequestClose: (String) -> Unit,
    onOpen: (String) -> Unit,
) {
    // The header row and every grid row use the same widths, so the court columns line up
    // vertically.
    val timeColWidth = 44.dp
    val courtColWidth = 64.dp

    // Distinct start times, sorted ascending, become the rows. Rows are recomputed only when cells
    // changes.
    val timeSlots = remember(cells) {
        cells.map { it.startAtMillis }.distinct().sorted()
    }

    // 场地 ID → 列索引
    val courtIndexById = remember(courts) {
        // Column position follows the order of courts. If two courts share an id, associate keeps
        // the later index.
        courts.withIndex().associate { it.value.id to it.index }
    }

    // For each start time, builds an array with one entry per court column. Example: courts A, B,
    // C and cells at one time for A and C give the row [cellA, null, cellC]. A cell whose courtId
    // is not in courts is dropped. Two cells with the same time and court leave only the later
    // one.
    val cellByTimeAndCourt = remember(cells, courts) {
        val map = mutableMapOf<Long, Array<OwnerGridCell?>>()
        cells.forEach { cell ->
            val courtIdx = courtIndexById[cell.courtId]
            if (courtIdx != null) {
                // getOrPut creates an all-null row the first time a start time is seen. Its size
                // matches courts.size, so every court index fits.
                val row = map.getOrPut(cell.startAtMillis) { arrayOfNulls(courts.size) }
                row[courtIdx] = cell
            }
        }
        map
    }

    // Up to four 64 dp columns (256 dp) fit without scrolling. From five courts on, both the
    // header and the rows scroll horizontally.
    val useHorizontalScroll = courts.size > 4
    // One scroll state is shared by the header row and every cell row, so court names stay above
    // their columns while scrolling.
    val horizontalScrollState = rememberScrollState()

    // Header on top, then the time rows, with 1 dp between them.
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        // 列头行
        Row(modifier = Modifier.height(32.dp), verticalAlignment = Alignment.Top) {
            // 左侧时间列占位
            Spacer(Modifier.width(timeColWidth))
            // 场地名称列头
            Row(
                modifier = if (useHorizontalScroll) Modifier.horizontalScroll(horizontalScrollState)
                else Modifier,
                verticalAlignment = Alignment.Top,
            ) {
                // Header labels are emitted in courts order, the same order courtIndexById uses
                // for the columns.
                courts.forEach { court ->
                    Box(Modifier.width(courtColWidth), contentAlignment = Alignment.Center) {
                        Text(
                            text = court.name,
                            color = SbColors.Neutral.ink2,
                            style = SbTypeGenerated.labelSm,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        // 时间轴 + CellBox
        LazyColumn {
            // One lazy item per distinct start time, in ascending order.
            items(timeSlots.size) { rowIdx ->
                val startAtMillis = timeSlots[rowIdx]
                // If every cell at this time had an unknown court, there is no row in the map. The
                // item then emits nothing instead of an empty row.
                val rowCells = cellByTimeAndCourt[startAtMillis] ?: return@items

                // Time label on the left, then one fixed-width box per court.
                Row(verticalAlignment = Alignment.Top) {
                    // 时间标签
                    Box(
                        modifier = Modifier.width(timeColWidth),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The row is labelled by its start time in the device's local zone.
                        Text(
                            text = hourLabel(startAtMillis),
                            color = SbColors.Neutral.ink3,
                            style = SbTypeGenerated.labelSm.copy(fontSize = 10.sp),
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }

                    // CellBox 行
                    Row(
                        modifier = if (useHorizontalScroll) Modifier.horizontalScroll(horizontalScrollState)
                        else Modifier,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The array is walked including null entries, so a court with no cell at
                        // this time still takes its column width and the columns stay aligned.
                        rowCells.forEach { cell ->
                            Box(Modifier.width(courtColWidth).padding(1.dp)) {
                                // A null entry leaves an empty padded box, with no border and no
                                // click.
                                if (cell != null) {
                                    // In the cell box, the open-state callback requests a close
                                    // and the closed-state callback reopens the slot.
                                    OwnerGridCellBox(
                                        cell = cell,
                                        onOpenCellClick = { onRequestClose(cell.slotId) },
                                        onClosedCellClick = { onOpen(cell.slotId) },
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

/** 将毫秒时间戳格式化为 "HH:mm" */
private fun hourLabel(epochMillis: Long): String {
    // Uses the device's default time zone, so the same slot can show a different hour on devices
    // set to other zones.
    val dt = kotlinx.datetime.Instant
        .fromEpochMilliseconds(epochMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault())
    // Hour and minute are zero-padded to two digits, so 9 hours and 5 minutes becomes "09:05".
    val h = dt.hour.toString().padStart(2, '0')
    val m = dt.minute.toString().padStart(2, '0')
    return "$h:$m"
}

/** 网格单格，含 4 态颜色 + 点击行为 */
@Composable
private fun OwnerGridCellBox(
    cell: OwnerGridCell,
    onOpenCellClick: () -> Unit,
    onClosedCellClick: () -> Unit,
) {
    // 4 态颜色映射
    val (bgColor, borderColor, textColor, labelText) = when (cell.status) {
        // The price is stored in fen and shown in yuan by dividing by 100. For example, 8000 shows
        // as ¥80.
        OwnerCellStatus.OPEN -> cellColors(
            bg = SbColors.Neutral.surface,
            border = SbColors.Brand.primary.copy(alpha = 0.3f),
            text = SbColors.Brand.primary,
            label = "\u00a5${cell.priceFen / 100}",
        )

        // Booked cells use the success colour at reduced alpha for the fill and border, with the
        // label at full colour.
        OwnerCellStatus.BOOKED -> cellColors(
            bg = SbColors.Semantic.success.copy(alpha = 0.12f),
            border = SbColors.Semantic.success.copy(alpha = 0.3f),
            text = SbColors.Semantic.success,
            label = "已售",
        )

        // Held cells follow the same pattern with the warning colour.
        OwnerCellStatus.HELD -> cellColors(
            bg = SbColors.Semantic.warning.copy(alpha = 0.12f),
            border = SbColors.Semantic.warning.copy(alpha = 0.3f),
            text = SbColors.Semantic.warning,
            label = "锁定",
        )

        // The when has no else, so it must cover every OwnerCellStatus value for the destructuring
        // to compile.
        OwnerCellStatus.CLOSED -> cellColors(
            bg = SbColors.Neutral.background,
            border = SbColors.Neutral.divider,
            text = SbColors.Neutral.ink3,
            label = "关",
        )
    }

    // 点击行为：OPEN、CLOSED 可点击；BOOKED/HELD → 无反应
    val isClickable = cell.status == OwnerCellStatus.OPEN || cell.status == OwnerCellStatus.CLOSED
    // Only OPEN and CLOSED get a handler, exactly the statuses isClickable accepts, so a clickable
    // cell always has a non-null handler.
    val clickHandler: (() -> Unit)? = when (cell.status) {
        OwnerCellStatus.OPEN -> onOpenCellClick
        OwnerCellStatus.CLOSED -> onClosedCellClick
        else -> null
    }

    // clickable is attached only when isClickable is true, so booked and held cells get no ripple
    // and no click semantics.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(SbRadiusGenerated.sm))
            .background(bgColor)
            .border(1.dp, borderColor, RoundedCornerShape(SbRadiusGenerated.sm))
            .then(if (isClickable) Modifier.clickable { clickHandler?.invoke() } else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // A single 11 sp centred line. Longer text is cut at the cell edge because maxLines is 1.
        Text(
            text = labelText,
            color = textColor,
            style = SbTypeGenerated.labelSm.copy(fontSize = 11.sp),
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/**
 * Lets the when branches use named arguments. The order of CellColors' properties (bg, border,
 * text, label) is the order the destructuring in OwnerGridCellBox relies on.
 */
private fun cellColors(bg: Color, border: Color, text: Color, label: String): CellColors =
    CellColors(bg, border, text, label)

// ─────────────────────────────────────────────────────────────────────────────────────────────────
// 辅助数据类：颜色四元组
// ─────────────────────────────────────────────────────────────────────────────────────────────────
private data class CellColors(
    val bg: Color,
    val border: Color,
    val text: Color,
    val label: String,
)
