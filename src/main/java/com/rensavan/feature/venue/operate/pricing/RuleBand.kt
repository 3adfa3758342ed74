/*
 * Holds one price band: a day kind, an hour range, a price in fen and an optional court ID.
 */
package com.rensavan.feature.venue.operate.pricing

data class RuleBand(
    val id: String,
    val dayKind: String,
    val startHour: Int,
    val endHour: Int,
    val priceFen: Int,
    val courtId: String? = null,
)
