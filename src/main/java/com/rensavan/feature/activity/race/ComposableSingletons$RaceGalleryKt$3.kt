/*
 * Supplies one fixed composable that previews RaceInfoCell in its place form, with a place and an
 * action label.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RaceGalleryKt$3` {
    internal val `lambda$-1520654833`: @Composable ColumnScope.() -> Unit = {
        RaceInfoCell(
            label = "集合 START",
            place = "玄武门入口",
            action = "查看地图 →",
            onClick = {  }
        )
    }
}
