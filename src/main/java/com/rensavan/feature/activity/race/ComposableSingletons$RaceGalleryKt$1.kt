/*
 * Supplies one fixed column-scoped composable that previews RaceRouteThumb with the lakeLoop()
 * route.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$RaceGalleryKt$1` {
    /**
     * aspectRatio sets height to width divided by 1.6842105, so a 320dp-wide thumb is 190dp tall.
     */
    internal val `lambda$-1136911141`: @Composable ColumnScope.() -> Unit = {
        RaceRouteThumb(route = lakeLoop(), modifier = Modifier.fillMaxWidth().aspectRatio(1.6842105f))
    }
}
