/*
 * Maps a list index to its venue and asks contentType for that venue's type.
 */
package com.rensavan.feature.venue.manage

import com.rensavan.feature.venue.api.dto.VenueDto

class VenueItemContentTypeLambda(
  private val contentType: (Any) -> Any?,
  private val items: List<VenueDto>,
) : Function1<Int, Any?> {
  override operator fun invoke(p1: Int): Any? = contentType(items[p1])
}
