/*
 * Builds one row of a lazy venue list: the list passes an index, that index picks a VenueDto from
 * items, and MyVenueCard shows it.
 */
package com.rensavan.feature.venue.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.rensavan.feature.venue.api.dto.VenueDto

class VenueItemContent(
  private val items: List<VenueDto>,
  private val onCompose: (venueId: String) -> Unit,
  private val onCourts: (venueId: String) -> Unit,
  private val onPricing: (venueId: String) -> Unit,
  private val onGrid: (venueId: String) -> Unit,
  private val onDynamic: (venueId: String) -> Unit,
) : Function4<LazyItemScope?, Int, Composer?, Int, Unit> {
  override operator fun invoke(
    p1: LazyItemScope?,
    p2: Int,
    p3: Composer?,
    p4: Int,
  ) {
    // p2 must lie within the bounds of items, or the lookup throws IndexOutOfBoundsException.
    val v = items[p2]
    // Each card callback binds this venue's id, so the card at index 2 reports items[2].id.
    MyVenueCard(
        venue = v,
        onCompose = { onCompose(v.id) },
        onCourts = { onCourts(v.id) },
        onPricing = { onPricing(v.id) },
        onGrid = { onGrid(v.id) },
        onDynamic = { onDynamic(v.id) },
    )
  }
}
