/*
 * Passes the form's cover list and the uploading flag to RaceCoverGrid, wiring its add, remove and
 * move events straight to the caller's callbacks without holding state itself.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** 01 封面：封面网格。 */
@Composable
internal fun ColumnScope.coverFields(
    pickCover: () -> Unit,
    onRemoveCover: (Int) -> Unit,
    onMoveCover: (Int, Int) -> Unit,
    form: ComposeForm,
    ui: ActivityComposeUiState,
) {
    RaceCoverGrid(
        covers = form.covers,
        uploading = ui.uploading,
        onAdd = pickCover,
        onRemove = onRemoveCover,
        onMove = onMoveCover
    )
}
