/*
 * Renders one full-width button as a lazy list item, and clicking it calls onCompose with a null
 * venue id.
 */
package com.rensavan.feature.venue.manage

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.rensavan.design.component.SbButton

private class PublishVenueItem(
  private val onCompose: (venueId: String?) -> Unit,
) : Function3<LazyItemScope, Composer?, Int, Unit> {
  override operator fun invoke(
    p1: LazyItemScope,
    p2: Composer?,
    p3: Int,
  ) {
    // The LazyItemScope, composer and int arguments go unused; only the click callback is wired.
    SbButton(
        text = "发布场馆",
        onClick = { onCompose(null) },
        modifier = Modifier.fillMaxWidth(),
    )
  }
}
