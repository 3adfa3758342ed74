package com.rensavan.feature.venue.operate.grid

/** One (court × time) cell as the owner sees it. */
data class OwnerGridCell(
    val slotId: String,
    val courtId: String,
    val courtName: String,
    val startAtMillis: Long,
    val priceFen: Int,
    val status: OwnerCellStatus,
)
