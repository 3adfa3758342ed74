/*
 * Builds display text for booking orders: per-court item counts, and an hour:minute range in the
 * device's time zone.
 */
package com.rensavan.feature.venue.booking.order

import com.rensavan.feature.venue.booking.api.dto.VenueOrderItemDto
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun orderItemsSummary(items: List<VenueOrderItemDto>?): String {
    // A null or empty list gives a dash.
    if (items.isNullOrEmpty()) return "—"
    // "court×count" per court, in order of first appearance
    val groups = items.groupBy { it.courtName }
        .map { (name, l) -> "$name×${l.size}" }
    // Items for courts A, B, A give "A×2·B×1".
    return groups.joinToString("·")
}

fun itemTimeRange(startMs: Long, endMs: Long): String {
    val tz = TimeZone.currentSystemDefault()
    val s = Instant.fromEpochMilliseconds(startMs).toLocalDateTime(tz)
    val e = Instant.fromEpochMilliseconds(endMs).toLocalDateTime(tz)
    fun Int.two() = toString().padStart(2, '0')
    // Dates are dropped, so a slot crossing midnight shows as "23:00-01:00".
    return "${s.hour.two()}:${s.minute.two()}-${e.hour.two()}:${e.minute.two()}"
}
