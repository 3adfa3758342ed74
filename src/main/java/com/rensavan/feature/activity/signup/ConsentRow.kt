/*
 * Draws the identity-sharing consent row: a checkbox followed by a label that fills the remaining
 * row width. Both controls change the value only through vm.setIdentityConsent, so what is shown
 * comes from uiDelegate once the view model updates it.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.rensavan.feature.activity.race.RaceCheck
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun RowScope.consentContent(
    vm: ActivitySignupViewModel,
    uiDelegate: State<ActivitySignupUiState>,
    consentErr: Boolean,
) {
    // The lambda reads uiDelegate.value at click time rather than at composition, so it always
    // negates the latest consent value.
    RaceCheck(uiDelegate.value.identityConsent, { vm.setIdentityConsent(!uiDelegate.value.identityConsent) })
    RaceLabel(
        "我同意将实名姓名、身份证号和手机号提供给本活动发起人，用于活动保险与安全管理",
        modifier = Modifier.weight(1f).clickable { vm.setIdentityConsent(!uiDelegate.value.identityConsent) },
        color = if (consentErr) RaceColors.danger else RaceColors.ink,
        style = RaceText.sans(13.5f, FontWeight.Bold),
    )
}
