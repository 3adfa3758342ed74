package com.rensavan.feature.match.invite.plan

/**
 * Only id, name and address are required; the rest default to null.
 */
data class PlanVenueSel(
    val id: String,
    val name: String,
    val address: String,
    val slotStartMs: Long? = null,
    val slotEndMs: Long? = null,
    /** Id of the venue order this selection came from, if any. */
    val fromOrderId: String? = null,
    /** Coordinates, when known. */
    val lat: Double? = null,
    val lng: Double? = null,
)
