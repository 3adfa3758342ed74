package com.rensavan.feature.venue.booking.grid

/**
 * 网格"格子"= 后端 slot + 渲染它所需的扁平字段。slotId 是后端 id。
 */
data class GridCell(
    val slotId: String,
    val courtId: String,
    val courtName: String,
    val startAtMillis: Long,
    val priceFen: Int,
    val open: Boolean,
)
