/*
 * Shows a bottom sheet where the user checks in to one activity by GPS, using a view model that
 * Koin builds for that activity id. The sheet reads the model's ui state and draws the error text,
 * progress row and check-in button from it, while the button sends the request back through
 * checkin on the model. When the state reports checkinDone, an effect calls onCheckedIn and then
 * onDismiss, so the caller learns of success before the sheet closes.
 */
package com.rensavan.feature.activity.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GpsFixed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun ActivityCheckinSheet(
    activityId: String,
    onDismiss: () -> Unit,
    onCheckedIn: () -> Unit,
    model: ActivityCheckinViewModel = koinViewModel { parametersOf(activityId) },
) {
    // Each new ui value from the model recomposes the sheet, so the text, spinner and button
    // states below always follow the latest state.
    val ui by model.ui.collectAsState()

    // Keying on checkinDone restarts the effect only when that flag changes, not on every ui
    // update. Once it turns true, onCheckedIn runs before onDismiss.
    LaunchedEffect(ui.checkinDone) {
        if (ui.checkinDone) {
            onCheckedIn()
            onDismiss()
        }
    }

    SbBottomSheet(
        onDismiss = onDismiss,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Outlined.GpsFixed,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = SbColors.Brand.primary,
                )
                Text("活动签到", color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
            }
            Text(
                "签到方式：GPS 定位打卡",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
            // The danger-coloured message appears only while errorMsg is non-null.
            ui.errorMsg?.let {
                Text(
                    it,
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Semantic.danger,
                )
            }
            // While loading, a spinner and a status line are shown next to the button's own
            // loading look.
            if (ui.loading) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(SbSpacingGenerated.sm),
                    color = SbColors.Brand.primary,
                )
                Text(
                    "正在定位并签到…",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                )
            }
            // The button turns off while a request runs, so taps can't start a second checkin. It
            // also stays off after checkinDone, so a finished check-in can't be sent again while
            // the sheet closes.
            SbButton(
                text = "GPS 定位签到",
                onClick = { model.checkin() },
                modifier = Modifier.fillMaxWidth(),
                variant = SbButtonVariant.Primary,
                loading = ui.loading,
                enabled = !ui.loading && !ui.checkinDone,
            )
            SbButton(
                text = "扫码签到（暂不可用）",
                onClick = {},
                modifier = Modifier.fillMaxWidth(),
                variant = SbButtonVariant.Ghost,
                enabled = false,
            )
            // Adds room below the last button, on top of the column's vertical padding.
            Spacer(modifier = Modifier.height(SbSpacingGenerated.md))
        }
    }
}
