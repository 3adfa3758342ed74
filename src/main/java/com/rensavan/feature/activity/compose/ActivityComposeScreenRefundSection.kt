/*
 * Shows the refund policy fields: read-only when the activity is locked, otherwise an editor that
 * reports preset picks, policy edits and input validity through the three callbacks.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.paid.RefundPreset

@Composable
internal fun ColumnScope.policyFields(
    onPreset: (RefundPreset) -> Unit,
    onEditPolicy: ((RefundPolicy) -> RefundPolicy) -> Unit,
    onInputValid: (String, Boolean) -> Unit,
    ui: ActivityComposeUiState,
    form: ComposeForm,
) {
    if (ui.locked) {
        // Without a stored locked policy, the form's current policy is shown.
        RaceLockedPolicy(ui.lockedPolicy ?: form.policy)
        return
    }
    // Edits pass a function from the old policy to the new one.
    RaceRefundEditor(
        policy = form.policy,
        onPreset = onPreset,
        onEditPolicy = onEditPolicy,
        sport = form.sport,
        onInputValid = onInputValid,
    )
}
