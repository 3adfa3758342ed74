/*
 * Shows the chosen emergency contact as its name plus masked phone, or, when contact is null, a
 * placeholder picked from the contact list state.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rensavan.feature.activity.race.RaceRowText
import com.rensavan.feature.safety.data.model.EmergencyContact

@Composable
internal fun RowScope.contactContent(
    contact: EmergencyContact?,
    uiDelegate: State<ActivitySignupUiState>,
) {
    RaceRowText(
        text = contact?.let { "${it.name} · ${maskPhone(it.phone)}" },
        placeholder = when {
            uiDelegate.value.contactsLoadError != null  -> "紧急联系人加载失败，点此重试"
            uiDelegate.value.contacts.isEmpty()         -> "去添加紧急联系人"
            else                                             -> "选择紧急联系人"
        },
    )
}
