package com.rensavan.feature.activity.leader

/** Trạng thái UI của màn đăng ký Leader. */
data class LeaderApplyUiState(
    val loading: Boolean = false,
    val tier: String = "NONE",
    val applicationStatus: String = "NONE",
    val ledCount: Int = 0,
    val avgRating: Double = 0.0,
    val experience: String = "",
    val selectedSports: Set<String> = emptySet(),
    val certUrl: String? = null,
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val error: String? = null,
)
