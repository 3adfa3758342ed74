package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors

/**
 * The lambdas are created once and reused across recompositions. The two clear icons share 16.dp
 * size and ink3 tint; only their content descriptions differ.
 */
internal object ComposableSingletonsActivityComposeScreenKt {
    /** Close icon for the screen's dismiss button. */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, "关闭", tint = SbColors.Neutral.ink)
    }

    /** Small close icon that clears the selected route. */
    internal val clearRouteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            "清除路线",
            Modifier.size(16.dp),
            SbColors.Neutral.ink3,
        )
    }

    /** Small close icon that clears the selected venue. */
    internal val clearVenueIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            "清除场馆",
            Modifier.size(16.dp),
            SbColors.Neutral.ink3,
        )
    }
}
