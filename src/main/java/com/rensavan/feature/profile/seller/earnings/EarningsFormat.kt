/*
 * Formats seller ledger data for display: fen amounts become yuan labels, settlement timestamps
 * are bucketed into calendar months, and millisecond instants become short month-day time labels.
 * Both date functions use the same fixed Asia/Shanghai zone, so month grouping and time labels
 * agree whatever the device zone is.
 */
package com.rensavan.feature.profile.seller.earnings

import com.rensavan.feature.profile.seller.earnings.api.SellerLedgerItemDto

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun fenToYuanLabel(fen: Long): String {
    val yuan = fen / 100
    val remainder = fen % 100
    // Whole-yuan amounts drop the decimals, so 500 gives ¥5, while 12305 gives ¥123.05 after the
    // remainder 5 is padded to 05.
    return if (remainder == 0L) {
        "¥$yuan"
    } else {
        "¥$yuan.${remainder.toString().padStart(2, '0')}"
    }
}

private val EARNINGS_TZ: TimeZone = TimeZone.of("Asia/Shanghai")

fun groupLedgerByMonth(items: List<SellerLedgerItemDto>): List<EarningsMonthGroup> {
    val grouped = items.groupBy { item ->
        val dateTime = Instant.fromEpochMilliseconds(item.settledAtMillis).toLocalDateTime(EARNINGS_TZ)
        // The key is the year and month pair, so the same month in different years stays separate.
        dateTime.year to dateTime.monthNumber
    }
    return grouped
        .map { (key, monthItems) ->
            EarningsMonthGroup(
                year = key.first,
                month = key.second,
                totalPayeeAmountFen = monthItems.sumOf { it.payeeAmountFen.toLong() },
                items = monthItems,
            )
        }
        .sortedWith(compareByDescending<EarningsMonthGroup> { it.year }.thenByDescending { it.month })
}

fun earningsTimeLabel(ms: Long): String {
    val dateTime = Instant.fromEpochMilliseconds(ms).toLocalDateTime(EARNINGS_TZ)
    val month = dateTime.monthNumber.toString().padStart(2, '0')
    val day = dateTime.dayOfMonth.toString().padStart(2, '0')
    val hour = dateTime.hour.toString().padStart(2, '0')
    val minute = dateTime.minute.toString().padStart(2, '0')
    return "$month-$day $hour:$minute"
}
