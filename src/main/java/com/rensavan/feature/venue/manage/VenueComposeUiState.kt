package com.rensavan.feature.venue.manage

/** 场馆编辑表单的界面状态。 */
data class VenueComposeUiState(
    val editingId: String? = null,
    val name: String = "",
    val selectedSports: Set<String> = emptySet(),
    val priceMinFen: Int? = null,
    val priceMaxFen: Int? = null,
    val businessHours: String? = null,
    val facilitiesRaw: String = "",
    val intro: String? = null,
    val coverUrl: String? = null,
    val imageUrls: List<String> = emptyList(),
    val lat: Double? = null,
    val lng: Double? = null,
    val address: String? = null,
    val submitting: Boolean = false,
    val done: Boolean = false,
    val error: String? = null,
)
