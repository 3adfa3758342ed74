/*
 * Pure helpers behind a multi-cell booking selection: toggleCell keeps at most eight open cells
 * ordered by start time, then court name; totalFen sums prices as Long; cellChipLabel formats a
 * one-hour slot in the device's time zone.
 */
package com.rensavan.feature.venue.booking.grid

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** 一次最多 8 个格子。 */
const val MAX_GRID_SELECTION: Int = 8

/** 切换一个格子的选中态。不可订 → 不变;已选 → 移除;未选 + 未超上限 → 加入并按 startAt、场名升序。 */
fun toggleCell(selected: List<GridCell>, cell: GridCell): List<GridCell> {
    if (!cell.open) return selected
    // Matching on slotId rather than whole-object equality, so a stored copy with different fields
    // is still removed.
    val idx = selected.indexOfFirst { it.slotId == cell.slotId }
    return if (idx >= 0) {
        selected.toMutableList().apply { removeAt(idx) }
    } else if (selected.size < MAX_GRID_SELECTION) {
        (selected + cell).sortedWith(compareBy({ it.startAtMillis }, { it.courtName }))
    } else {
        // At the limit, new cells are dropped silently; selectionAtLimit lets callers tell the
        // user why.
        selected
    }
}

/** 总价(分)= 所有选中格子 priceFen 求和。 */
fun totalFen(selected: List<GridCell>): Long = selected.sumOf { it.priceFen.toLong() }

/** chip 标签"HH:mm-HH:mm·场名",结束时间为开始后一小时。 */
fun cellChipLabel(cell: GridCell): String {
    val zone = TimeZone.currentSystemDefault()
    val start = Instant.fromEpochMilliseconds(cell.startAtMillis).toLocalDateTime(zone)
    // The end is start plus 3,600,000 ms, converted on its own, so the shown end is its own local
    // wall-clock time.
    val end = Instant.fromEpochMilliseconds(cell.startAtMillis + 60L * 60L * 1000L).toLocalDateTime(zone)
    return "${start.hour.toString().padStart(2, '0')}:${start.minute.toString().padStart(2, '0')}-" +
        "${end.hour.toString().padStart(2, '0')}:${end.minute.toString().padStart(2, '0')}·${cell.courtName}"
}

/** 当前选中是否已经达到上限。 */
fun selectionAtLimit(selected: List<GridCell>): Boolean = selected.size >= MAX_GRID_SELECTION
