/*
 * Holds the coach application form as one immutable value: review result, chosen sports, bio,
 * certificate images, price, service location, and loading, submitting and error flags.
 */
package com.rensavan.feature.coach.apply

/**
 * Every field has a default, so a no-argument instance is an idle, empty form with nothing loaded,
 * selected or submitted.
 */
data class CoachApplyUiState(
    val isLoading: Boolean = false,
    val reviewStatus: String? = null,
    val reviewNote: String? = null,
    val selectedSports: Set<String> = emptySet(),
    val bio: String = "",
    val certImageUrls: List<String> = emptyList(),
    val priceFen: Int? = null,
    val serviceLat: Double? = null,
    val serviceLng: Double? = null,
    val serviceAreaText: String? = null,
    val isSubmitting: Boolean = false,
    val submitted: Boolean = false,
    val needL2: Boolean = false,
    val errorMessage: String? = null,
)
