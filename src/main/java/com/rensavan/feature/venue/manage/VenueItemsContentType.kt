package com.rensavan.feature.venue.manage

// Default content type for venue items: none.
object VenueItemsContentType : Function1<Any?, Any?> {
  /**
   * Ignores its argument, so every item gets the same null content type.
   */
  override operator fun invoke(p1: Any?): Any? = null
}
