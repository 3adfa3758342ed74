/*
 * Supplies one fixed composable that previews RaceInfoCell for spots, with the warm flag and a
 * progress value.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RaceGalleryKt$4` {
    internal val `lambda$-1674427888`: @Composable ColumnScope.() -> Unit = {
        RaceInfoCell(
            label = "名额 SPOTS", big = "23", also = "/ 30",
            warm = true, progress = 0.77f
        )
    }
}
