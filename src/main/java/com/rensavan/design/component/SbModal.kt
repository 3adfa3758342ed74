/*
 * Shows a themed Material 3 alert dialog with a title, an optional description and one or two
 * text-button actions. When the description or secondary action is absent, its slot lambda becomes
 * null, so AlertDialog leaves that area out. Button clicks call only each action's onClick, and
 * closing the dialog is left to the caller through onDismiss.
 */
package com.rensavan.design.component

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Back press always requests dismissal, while outside taps do so only when dismissOnClickOutside
 * is true; both call onDismiss.
 */
@Composable
fun SbModal(
    title: String,
    description: String? = null,
    primaryAction: ModalAction,
    secondaryAction: ModalAction? = null,
    dismissOnClickOutside: Boolean = true,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = title,
                style = SbTypeGenerated.headlineMd,
                color = SbColors.Neutral.ink,
            )
        },
        text = description?.let { desc ->
            {
                // Description text uses the softer ink2 color, not the title's ink.
                Text(
                    text = desc,
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = primaryAction.onClick,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = if (primaryAction.isDanger) SbColors.Semantic.danger else SbColors.Brand.primary,
                ),
            ) {
                // Label takes the button's content color, which is danger when isDanger is true
                // and brand primary otherwise.
                Text(
                    text = primaryAction.label,
                    style = SbTypeGenerated.titleMd,
                )
            }
        },
        dismissButton = secondaryAction?.let { action ->
            {
                // Secondary button always uses the muted ink3 color and has no danger variant.
                TextButton(
                    onClick = action.onClick,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = SbColors.Neutral.ink3,
                    ),
                ) {
                    Text(
                        text = action.label,
                        style = SbTypeGenerated.titleMd,
                    )
                }
            }
        },
        containerColor = SbColors.Neutral.surface,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = dismissOnClickOutside,
        ),
    )
}
