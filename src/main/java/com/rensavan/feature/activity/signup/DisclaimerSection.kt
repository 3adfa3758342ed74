/*
 * Renders the body of the disclaimer sheet inside a column: a header, the disclaimer text read
 * from the UI state, and a confirm button. The caller owns the showDisclaimer flag. Both the
 * header's close action and the button clear it, but only the button records the signature through
 * the view model.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText

@Composable
fun ColumnScope.DisclaimerSection(
    vm: ActivitySignupViewModel,
    showDisclaimer: MutableState<Boolean>,
    ui: State<ActivitySignupUiState>,
) {
    // Closing from the header only hides the sheet and leaves the signed state as it was.
    RaceSheetHeader(title = "组队活动免责声明", onClose = { showDisclaimer.value = false })
    RaceLabel(
        text = ui.value.disclaimerText,
        style = RaceText.sans(13.5f, lh = 1.7f),
        color = RaceColors.body,
    )
    // The signature is recorded before the flag is cleared, so the view model is updated before
    // the sheet goes away.
    RaceButton(
        text = "我已阅读并同意",
        modifier = Modifier.padding(top = 16.dp),
        onClick = {
            vm.setDisclaimerSigned(true)
            showDisclaimer.value = false
        },
        style = RaceButtonStyle.Coral,
    )
}
