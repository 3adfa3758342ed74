package com.rensavan.feature.venue.operate

/**
 * loading defaults to true, so the initial state reads as loading before load() runs. Earnings
 * fields stay null when unavailable.
 */
data class VenueHomeUiState(
    val loading: Boolean = true,
    val businessName: String = "",
    /** First venue id, or null when the owner has none / not loaded. */
    val venueId: String? = null,
    val venueCount: Int = 0,
    /** Number of owner orders in status PAID. */
    val pendingFulfillCount: Int = 0,
    val error: String? = null,
    /** Today's gross amount (分); null when earnings are unavailable. */
    val todayGrossFen: Long? = null,
    val todayOrderCount: Long? = null,
    val monthGrossFen: Long? = null,
)
