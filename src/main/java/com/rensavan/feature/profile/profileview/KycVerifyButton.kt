/*
 * Renders a text button that closes the KYC dialog through the shared flag and then navigates to
 * the "kyc/verify" route, so the dialog is dismissed on leaving.
 */
package com.rensavan.feature.profile.profileview

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

internal class KycVerifyButton(
    private val navController: NavController,
    private val kycDialogOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            kycDialogOpen.value = false; navController.navigate("kyc/verify")
        }, content = { Text("去认证") })
    }
}
