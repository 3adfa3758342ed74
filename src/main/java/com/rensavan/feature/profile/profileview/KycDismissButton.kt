/*
 * Renders a text button that closes the KYC dialog by setting its shared open flag to false, with
 * no other action.
 */
package com.rensavan.feature.profile.profileview

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class KycDismissButton(
    private val kycDialogOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { kycDialogOpen.value = false },
            content = { Text("取消") },
        )
    }
}
