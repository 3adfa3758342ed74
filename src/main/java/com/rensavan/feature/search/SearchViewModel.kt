package com.rensavan.feature.search

import com.rensavan.feature.match.data.model.SportType

/**
 * Fixed list of hot sports, in display order.
 */
val HOT_SPORTS: List<SportType> = listOf(
    SportType.RUNNING, SportType.BADMINTON, SportType.BASKETBALL, SportType.FITNESS,
    SportType.CYCLING, SportType.SWIMMING, SportType.TENNIS, SportType.HIKING,
)
