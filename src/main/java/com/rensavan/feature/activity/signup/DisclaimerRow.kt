/*
 * Renders the disclaimer row: a checkbox bound to disclaimerSigned and a label that fills the
 * remaining width, tinted danger while disclaimerErr is set.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.rensavan.feature.activity.race.RaceCheck
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun RowScope.disclaimerContent(
    vm: ActivitySignupViewModel,
    uiDelegate: State<ActivitySignupUiState>,
    disclaimerErr: Boolean,
    showDisclaimerDelegate: MutableState<Boolean>,
) {
    RaceCheck(uiDelegate.value.disclaimerSigned, { vm.setDisclaimerSigned(!uiDelegate.value.disclaimerSigned) })
    RaceLabel(
        "已阅读并同意《组队活动免责声明》",
        modifier = Modifier.weight(1f).clickable { showDisclaimerDelegate.value = true },
        color = if (disclaimerErr) RaceColors.danger else RaceColors.ink,
        style = RaceText.sans(13.5f, FontWeight.Bold),
    )
}
