/*
 * Tells public-free venues apart by exact string match of VenueDto.kind against one shared
 * constant.
 */
package com.rensavan.feature.venue.api.dto

const val VENUE_KIND_PUBLIC_FREE = "PUBLIC_FREE"

fun VenueDto.isPublicFree(): Boolean = kind == VENUE_KIND_PUBLIC_FREE
