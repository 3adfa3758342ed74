/*
 * Supplies one fixed composable that previews RaceInfoCell in its route form, with a large
 * distance, a unit label and a note.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RaceGalleryKt$5` {
    internal val `lambda$-1828200943`: @Composable ColumnScope.() -> Unit = {
        RaceInfoCell(
            label = "路线 ROUTE", big = "9.8", also = "KM",
            note = "官方路线 · 环湖一圈"
        )
    }
}
