/*
 * Screen state, which starts with loading set and with every venue field and the error null.
 */
package com.rensavan.feature.venue.account

data class VenueAccountSettingsUiState(
    val loading: Boolean = true,
    val venueName: String? = null,
    val address: String? = null,
    val status: String? = null,
    val error: String? = null,
)
