/*
 * Immutable value holding the court list with its loading, saving and feature-off flags and a
 * save-success counter.
 */
package com.rensavan.feature.venue.operate.courts

import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto

/**
 * The defaults give the starting state: still loading, with no courts and nothing being saved.
 */
data class CourtManageState(
    val loading: Boolean = true,
    val courts: List<VenueCourtDto> = emptyList(),
    val featureOff: Boolean = false,
    val saving: Boolean = false,
    val saveSuccessTick: Int = 0,
)
