package com.rensavan.feature.activity.list

/**
 * Быстрые фильтры ленты «Активность».
 */
sealed interface ListChip {
    data object All : ListChip
    /**
     * Auto-loads up to WEEKEND_AUTO_PAGES pages toward WEEKEND_MIN_VISIBLE cards.
     */
    data object Weekend : ListChip
    data object Free : ListChip
    data object Paid : ListChip
    /** Ручной фильтр по конкретному спорту. */
    data class Sport(val code: String) : ListChip
}
