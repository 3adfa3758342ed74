package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ActivityComposeCoverSection(
    private val pickCover: () -> Unit,
    private val onRemoveCover: (Int) -> Unit,
    private val onMoveCover: (Int, Int) -> Unit,
    private val form: State<ComposeForm>,
    private val ui: State<ActivityComposeUiState>
) {
    @Composable
    fun ColumnScope.Content() {
        // Covers come from the form and upload progress from UI state; remove and move take
        // positions in covers.
        RaceCoverGrid(
            covers = form.value.covers,
            uploading = ui.value.uploading,
            onAdd = pickCover,
            onRemove = onRemoveCover,
            onMove = onMoveCover
        )
    }
}
