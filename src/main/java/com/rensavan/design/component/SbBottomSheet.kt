/*
 * Wraps the Material 3 modal bottom sheet with design-system colours and a shape rounded only at
 * the top. It passes the caller's dismiss callback and content straight through. The sheet state
 * is created and kept inside this function, so callers cannot open or hide it from code.
 */
package com.rensavan.design.component

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors

/** App-wide bottom sheet with design-system chrome. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun SbBottomSheet(
    onDismiss: () -> Unit,
    skipPartiallyExpanded: Boolean = true,
    containerColor: Color = SbColors.Neutral.surface,
    content: @Composable () -> Unit,
) {
    // With the default true, the sheet opens straight to full height instead of stopping half-open
    // first.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = skipPartiallyExpanded)
    // onDismiss runs on a scrim tap or swipe-down, and the caller must stop composing this
    // function for the sheet to go away.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        shape = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp),
        containerColor = containerColor,
        scrimColor = SbColors.Neutral.scrim,
        content = { content() },
    )
}
