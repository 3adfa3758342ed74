/*
 * Lets the user pick a date and time and passes back epoch milliseconds. It converts between epoch
 * millis and date/time parts in a time zone. A collapsed field opens a dialog that holds a
 * Material3 DatePicker and two scroll wheels, one for the hour and one for the minute. Each wheel
 * reports its centred row through snappedIndex into the dialog's hour and minute state. On
 * "Готово" the calendar's UTC-midnight date is joined with the wheel values in the system zone and
 * sent to onMillis. fadingEdges paints surface-coloured gradients over the top and bottom of each
 * wheel.
 */
package com.rensavan.feature.common.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/** Раскладывает epoch-millis на дату и время в поясе [zone]. */
fun partsFromMillis(millis: Long, zone: TimeZone = TimeZone.currentSystemDefault()): DtParts {
    // The instant is read in the given zone, so the same millis give different parts in different
    // zones.
    val time = Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone)
    // month is monthNumber, running from 1 to 12; seconds and sub-second parts are dropped.
    return DtParts(time.year, time.monthNumber, time.dayOfMonth, time.hour, time.minute)
}

/** Собирает epoch-millis из даты и времени в поясе [zone] (секунды и наносекунды — 0). */
fun millisFromParts(
    year: Int,
    month: Int,
    day: Int,
    hour: Int,
    minute: Int,
    zone: TimeZone = TimeZone.currentSystemDefault(),
): Long =
    LocalDateTime(year, month, day, hour, minute, 0, 0).toInstant(zone).toEpochMilliseconds()

/** Полночь по UTC той локальной даты, в которую попадает [millis] в поясе [zone]. */
fun utcMidnightOfLocalDate(millis: Long, zone: TimeZone = TimeZone.currentSystemDefault()): Long {
    // The local calendar date is taken first. For example, 01:00 on day D in UTC+3 is 22:00 UTC on
    // day D-1, but the result here is UTC midnight of day D. This matches the UTC-midnight millis
    // that DatePicker uses for a date.
    val parts = partsFromMillis(millis, zone)
    return millisFromParts(parts.year, parts.month, parts.day, 0, 0, TimeZone.UTC)
}

/**
 * Тапабельное поле даты+времени: открывает диалог выбора даты и времени
 * (календарь + колёса + Отменить/Готово).
 *
 * [millis] — выбранный момент, [onMillis] — обратно в epoch-millis.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SbDateTimePicker(
    millis: Long,
    onMillis: (Long) -> Unit,
    /**
     * true = открыть диалог сразу; свёрнутое поле-триггер при этом не рисуется.
     * По умолчанию false: сначала поле-триггер, тап по нему открывает диалог.
     */
    initialShowSheet: Boolean = false,
    /** Вызывается при закрытии диалога (Отменить или Готово). */
    onDismiss: () -> Unit = {},
) {
    // Seeded from initialShowSheet only on first composition, so a later change of that parameter
    // does not open or close the dialog.
    var showSheet by remember { mutableStateOf(initialShowSheet) }
    // Recomputed on every recomposition from the current millis, so the field text follows the
    // parent's value.
    val parts = partsFromMillis(millis)
    // When initialShowSheet is true, nothing is drawn here once the dialog closes; the caller
    // learns of the close only through onDismiss.
    if (!initialShowSheet) {
        // Свёрнутый вид: значение + иконка-стрелка
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                .background(SbColors.Neutral.surface)
                .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(SbRadiusGenerated.md))
                .clickable { showSheet = true }
                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Zero-pads every part except the year. Hour 9 and minute 5 show as "09:05", with the
            // date as year-MM-DD.
            Text(
                text = "${parts.year}-${parts.month.toString().padStart(2, '0')}-${parts.day.toString().padStart(2, '0')} " +
                    "${parts.hour.toString().padStart(2, '0')}:${parts.minute.toString().padStart(2, '0')}",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink,
                modifier = Modifier.weight(1f)
            )
            // AutoMirrored → отзеркалится в RTL
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                contentDescription = null,
                tint = SbColors.Neutral.ink3,
                modifier = Modifier.size(14.dp)
            )
        }
    }
    if (showSheet) {
        // These states exist only while showSheet is true. Closing drops them, so reopening starts
        // again from the current millis, not from the last unconfirmed choice.
        val ds = rememberDatePickerState(initialSelectedDateMillis = utcMidnightOfLocalDate(millis))
        // Hour and minute are seeded from parts when the dialog opens. Until "Готово", wheel
        // movement changes only these locals, not the caller's value.
        var hour by remember { mutableStateOf(parts.hour) }
        var minute by remember { mutableStateOf(parts.minute) }

        // Скрывает диалог и сообщает родителю
        fun close() {
            // The dialog is hidden before the parent is notified, on both Cancel and Done.
            showSheet = false
            onDismiss()
        }

        // A back press or outside tap goes through close(), the same path as "Отменить", so
        // onMillis is not called.
        Dialog(
            onDismissRequest = { close() },
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
            ),
        ) {
            // Platform default width is turned off above, so the width is capped at 400dp here
            // instead.
            Surface(
                shape = RoundedCornerShape(SbRadiusGenerated.lg),
                color = SbColors.Neutral.surface,
                modifier = Modifier.widthIn(max = 400.dp),
            ) {
                Column(modifier = Modifier.padding(SbSpacingGenerated.md)) {
                    DatePicker(state = ds)
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // The list starts at 0, so a wheel index equals the hour itself.
                        // onSelected writes each newly centred index straight into hour.
                        SbWheel(
                            values = (0..23).map { it.toString().padStart(2, '0') },
                            initialIndex = hour,
                            onSelected = { hour = it },
                            modifier = Modifier.weight(1f)
                        )
                        // Minute wheel with 60 entries; its index is the minute value, in the same
                        // way as the hour wheel.
                        SbWheel(
                            values = (0..59).map { it.toString().padStart(2, '0') },
                            initialIndex = minute,
                            onSelected = { minute = it },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        TextButton(onClick = { close() }) {
                            Text("Отменить")
                        }
                        // If the calendar has no selection, the original local date is used. The
                        // date is read in UTC so that its UTC midnight does not move to another
                        // day. The time is then applied in the system zone. For example, UTC
                        // midnight of day D with hour 9 and minute 5 gives 09:05 local on day D.
                        TextButton(onClick = {
                            // Календарь отдаёт полночь выбранной даты по UTC
                            val date = partsFromMillis(ds.selectedDateMillis ?: utcMidnightOfLocalDate(millis), TimeZone.UTC)
                            onMillis(millisFromParts(date.year, date.month, date.day, hour, minute))
                            close()
                        }) {
                            Text("Готово")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Индекс элемента в центре барабана: если первый видимый элемент прокручен хотя бы
 * на половину своей высоты, центром считается следующий.
 *
 * @param firstIndex state.firstVisibleItemIndex
 * @param firstOffsetPx state.firstVisibleItemScrollOffset
 * @param itemHeightPx высота элемента в px
 */
internal fun snappedIndex(firstIndex: Int, firstOffsetPx: Int, itemHeightPx: Int): Int =
    if (itemHeightPx <= 0) firstIndex
    else firstIndex + if (firstOffsetPx >= itemHeightPx / 2) 1 else 0

/**
 * iOS-style барабан: 5 видимых рядов, центр подсвечен. [values] — отображаемые строки,
 * [initialIndex] — центр на старте, [onSelected] — callback на каждый «закреплённый» центр.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SbWheel(
    values: List<String>,
    initialIndex: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each row is 40dp, and the wheel is five rows tall.
    val itemHeight = 40.dp
    // initialIndex sets the first visible item. The two-row content padding below puts that item
    // in the middle row, so the first visible index is the centred one.
    val state = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
    val flingBehavior = rememberSnapFlingBehavior(state)
    // Converted to whole pixels, to match the Int scroll offsets in snappedIndex.
    val itemHeightPx = with(LocalDensity.current) { itemHeight.toPx().toInt() }
    // derivedStateOf re-runs snappedIndex on each scroll change but notifies readers only when the
    // index changes. For example, with 105px rows and an offset of 60px, 60 >= 52 gives firstIndex
    // + 1.
    val centerIdx by remember {
        derivedStateOf {
            snappedIndex(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset, itemHeightPx)
        }
    }
    // This also runs on first composition, so onSelected gets the starting index at once. The
    // bounds check drops an index that the +1 rounding pushed past the last value.
    LaunchedEffect(centerIdx) {
        if (centerIdx >= 0 && centerIdx < values.size) {
            onSelected(centerIdx)
        }
    }
    // Centring puts the highlight bubble behind the middle of the five rows, where the centred
    // item sits.
    Box(
        modifier = modifier.height(itemHeight * 5),
        contentAlignment = Alignment.Center
    ) {
        // центральный «пузырь»
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                .background(SbColors.Brand.primary.copy(alpha = 0.09f))
        )
        // Two rows of padding above and below let the first and last values reach the centre row.
        // The snap fling stops scrolling on item boundaries.
        LazyColumn(
            state = state,
            contentPadding = PaddingValues(vertical = itemHeight * 2),
            flingBehavior = flingBehavior,
            modifier = Modifier
                .fillMaxSize()
                .fadingEdges(SbColors.Neutral.surface)
        ) {
            itemsIndexed(values) { i, label ->
                val isCenter = i == centerIdx
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = label,
                        style = SbTypeGenerated.titleMd,
                        color = if (isCenter) SbColors.Brand.primary else SbColors.Neutral.ink2
                    )
                }
            }
        }
    }
}

/**
 * Draws a gradient of edgeColor over the content, solid at the outer edges and clear toward the
 * middle. This hides rows as they scroll away from the centre.
 */
private fun Modifier.fadingEdges(edgeColor: Color): Modifier = this.then(
    Modifier.drawWithContent {
        // Content is drawn first so that the gradients are painted on top of it.
        drawContent()
        // A third of the height at each edge. For the 200dp wheel that is about 66dp, covering
        // most of the two outer rows and leaving the centre row clear.
        val fade = size.height * 0.33f
        // вехняя кромка растворяется
        drawRect(
            brush = Brush.verticalGradient(
                colorStops = arrayOf(0f to edgeColor, 1f to edgeColor.copy(alpha = 0f)),
                startY = 0f,
                endY = fade
            ),
            topLeft = Offset.Zero,
            size = Size(size.width, fade)
        )
        // нижняя кромка растворяется
        drawRect(
            brush = Brush.verticalGradient(
                colorStops = arrayOf(0f to edgeColor.copy(alpha = 0f), 1f to edgeColor),
                startY = size.height - fade,
                endY = size.height
            ),
            topLeft = Offset(0f, size.height - fade),
            size = Size(size.width, fade)
        )
    }
)
