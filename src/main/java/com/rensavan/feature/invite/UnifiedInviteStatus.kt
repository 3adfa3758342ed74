package com.rensavan.feature.invite

/**
 * Унифицированный статус инвайта для UI.
 */
enum class UnifiedInviteStatus {
    /**
     * Reordering these constants changes their ordinal values and natural sort order.
     */
    PENDING,
    ACCEPTED,
    ACTIVE,
    REJECTED,
    CANCELLED,
    EXPIRED
}
