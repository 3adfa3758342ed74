/*
 * Supplies one fixed column-scoped composable that previews RaceInfoCell in its date form, with a
 * large value, secondary text and a note.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RaceGalleryKt$2` {
    internal val `lambda$-1366881778`: @Composable ColumnScope.() -> Unit = {
        RaceInfoCell(
            label = "日期 DATE", big = "10.18", also = "周六 19:30",
            note = "距开始还有 6 天"
        )
    }
}
