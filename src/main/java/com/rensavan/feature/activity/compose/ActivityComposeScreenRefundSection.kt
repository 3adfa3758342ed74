package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.paid.RefundPreset

@Composable
internal fun ColumnScope.RaceRefundSection(
    uiState: androidx.compose.runtime.State<ActivityComposeUiState>,
    formState: androidx.compose.runtime.State<ComposeForm>,
    onPreset: (RefundPreset) -> Unit,
    onEditPolicy: ((RefundPolicy) -> RefundPolicy) -> Unit,
    onInputValid: (String, Boolean) -> Unit,
) {
    // A locked activity shows its locked policy read-only, falling back to the form's policy when
    // none was stored, and skips the editor.
    if (uiState.value.locked) {
        RaceLockedPolicy(uiState.value.lockedPolicy ?: formState.value.policy)
        return
    }
    RaceRefundEditor(
        policy = formState.value.policy,
        onPreset = onPreset,
        onEditPolicy = onEditPolicy,
        sport = formState.value.sport,
        onInputValid = onInputValid,
    )
}
