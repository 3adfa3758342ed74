/*
 * String constants for venue error codes: missing venue and disabled feature.
 */
package com.rensavan.feature.venue.data

object VenueErrorCodes {
    const val VENUE_NOT_FOUND = "NOT_FOUND"
    const val FEATURE_DISABLED = "FEATURE_DISABLED"
}
