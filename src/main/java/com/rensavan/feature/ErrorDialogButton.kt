/*
 * A text button labelled with cta that closes an error dialog by setting the shared dialog state
 * to null.
 */
package com.rensavan.feature

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rensavan.core.network.error.ErrorPresentation

@Composable
internal fun ErrorDialogButton(
    dialogState: MutableState<ErrorPresentation.ModalDialog?>,
    cta: String,
) {
    // The remember call has no keys, so the lambda keeps the first dialogState it received.
    TextButton(onClick = remember { { dialogState.value = null } }) {
        Text(cta)
    }
}
