package com.rensavan.feature.common.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

import kotlinx.datetime.TimeZone

/**
 * Sheet content: date picker plus hour and minute wheels. Confirm reports the
 * chosen instant through [onMillis], falling back to [millis] when no date is
 * selected; cancel and confirm both close the sheet.
 */
@Composable
internal fun DateTimePickerSheetContent(
    onDismiss: () -> Unit,
    datePickerState: DatePickerState,
    millis: Long,
    onMillis: (Long) -> Unit,
    showSheet: MutableState<Boolean>,
    hour: MutableState<Int>,
    minute: MutableState<Int>,
) {
    androidx.compose.foundation.layout.Column(
        Modifier.fillMaxWidth(),
    ) {
        androidx.compose.foundation.layout.Row(
            Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = SbSpacingGenerated.lg,
                    vertical = SbSpacingGenerated.md,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "取消",
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.bodyMd,
                modifier = androidx.compose.ui.Modifier.clickable {
                    // Closes without calling onMillis. The hour and minute states keep any wheel
                    // edits.
                    closeDateTimePicker(onDismiss, showSheet)
                },
            )
            // The two equal-weight spacers keep the title between the actions. It is exactly
            // centred only when both labels are the same width.
            Spacer(androidx.compose.ui.Modifier.weight(1f))
            Text(
                text = "选择时间",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Neutral.ink,
            )
            Spacer(androidx.compose.ui.Modifier.weight(1f))
            Text(
                text = "确定",
                color = SbColors.Brand.primary,
                style = SbTypeGenerated.titleMd,
                modifier = androidx.compose.ui.Modifier.clickable {
                    confirmSelection(
                        datePickerState,
                        millis,
                        onMillis,
                        hour,
                        minute,
                        onDismiss,
                        showSheet,
                    )
                },
            )
        }
        // Bounded to the remaining height and scrollable; fill = false lets it
        // shrink to its content.
        androidx.compose.foundation.layout.Box(
            Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
        ) {
            // The mode toggle is hidden, so the user cannot switch away from the state's initial
            // display mode.
            DatePicker(
                state = datePickerState,
                title = null,
                headline = null,
                showModeToggle = false,
            )
        }
        androidx.compose.foundation.layout.Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = SbSpacingGenerated.md),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Item index equals the hour because the list starts at 0, so hour.value maps straight
            // to selectedIndex. For example, 7 shows as "07".
            SbWheel(
                items = (0..23).map { it.toString().padStart(2, '0') },
                selectedIndex = hour.value,
                onIndexChanged = { hour.value = it },
                modifier = androidx.compose.ui.Modifier.width(88.dp),
            )
            Text(
                text = "时",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
                modifier = androidx.compose.ui.Modifier.padding(
                    horizontal = SbSpacingGenerated.sm,
                ),
            )
            // Same as the hour wheel: index 0..59 is the minute itself.
            SbWheel(
                items = (0..59).map { it.toString().padStart(2, '0') },
                selectedIndex = minute.value,
                onIndexChanged = { minute.value = it },
                modifier = androidx.compose.ui.Modifier.width(88.dp),
            )
            Text(
                text = "分",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
                modifier = androidx.compose.ui.Modifier.padding(
                    horizontal = SbSpacingGenerated.sm,
                ),
            )
        }
    }
}

/**
 * Builds the final instant from the sheet's state and closes the sheet. Called only from the
 * confirm action.
 */
internal fun confirmSelection(
    datePickerState: DatePickerState,
    millis: Long,
    onMillis: (Long) -> Unit,
    hour: MutableState<Int>,
    minute: MutableState<Int>,
    onDismiss: () -> Unit,
    showSheet: MutableState<Boolean>,
) {
    // The Material 3 date picker stores the selected day as UTC midnight, so it is read back in
    // UTC to get the right calendar date. The fallback value is read in UTC too.
    val utc = datePickerState.selectedDateMillis ?: millis
    val parts = partsFromMillis(utc, TimeZone.UTC)
    val h = hour.value
    val mi = minute.value
    // Only year, month and day come from the date. The time of day comes only from the wheels, so
    // any time part in the source millis is dropped.
    onMillis(millisFromParts(parts.year, parts.month, parts.day, h, mi))
    // Runs after onMillis, so the caller gets the value before the sheet closes.
    closeDateTimePicker(onDismiss, showSheet)
}
