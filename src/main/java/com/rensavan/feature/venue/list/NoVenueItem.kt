/*
 * Shows a centred empty state with the same size as the error item, and picks its message from the
 * selected kind.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.component.SbEmptyState

@Composable
internal fun LazyItemScope.venueListEmpty(
    ui: VenueListUiState,
) {
    val modifier = Modifier.fillParentMaxWidth().fillParentMaxHeight(0.5f)
    Box(modifier, Alignment.Center) {
        val kind = ui.kind
        // Only the exact kind PUBLIC_FREE gets the free-venue message. Any other kind, null
        // included, gets the general message.
        if (kind == "PUBLIC_FREE") {
            SbEmptyState(
                title = "附近暂无免费场地",
                body = "换个运动项目试试，或切到「不限」看看付费场馆。",
            )
        } else {
            SbEmptyState(
                title = "附近暂无场馆",
                body = "换个运动项目或预算范围试试。",
            )
        }
    }
}
