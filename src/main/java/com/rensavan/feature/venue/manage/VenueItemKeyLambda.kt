/*
 * Maps a list index to its venue and returns the key function's result.
 */
package com.rensavan.feature.venue.manage

import com.rensavan.feature.venue.api.dto.VenueDto

class VenueItemKeyLambda(
  private val key: (Any) -> Any,
  private val items: List<VenueDto>,
) : Function1<Int, Any?> {
  override operator fun invoke(p1: Int): Any? = key(items[p1])
}
