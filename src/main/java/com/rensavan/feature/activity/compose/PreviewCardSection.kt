package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavController

/**
 * Column content that previews the form's intro blocks. Opening it clears focus first, then
 * navigates to the intro editor route.
 */
@Composable
internal fun ColumnScope.detailFields(focus: FocusManager, navController: NavController, form: ComposeForm) {
    ComposePreviewCard(form.blocks) {
        // Clear focus first, then open the intro editor with a plain navigation by route.
        afterBlur(focus) { navController.navigate("activityPaid/compose/intro") }
    }
}
