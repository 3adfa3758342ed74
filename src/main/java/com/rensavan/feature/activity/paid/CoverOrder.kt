package com.rensavan.feature.activity.paid

import kotlin.math.roundToInt

/**
 * 组图编辑的**纯逻辑**（重排 / 删除 / 网格拖拽落点数学）。全在 [List] 上做、零 UI 依赖，才好单测；
 * 触摸手势只负责把松手落点换算成网格偏移传进 [dragTarget]。
 *
 * 「网格序即 cover 序」：第 0 位就是封面，拖到哪格封面就换到哪。
 */
object CoverOrder {
    const val MAX = 9

    /** [list] 中把 [from] 的元素移到 [to]；任一越界 / 同位 → 原样返回。后续自动顶位。 */
    fun <T> move(list: List<T>, from: Int, to: Int): List<T> {
        if (from !in list.indices || to !in list.indices || from == to) return list
        // removeAt runs first, so to indexes the shortened list: move([a,b,c], 0, 2) gives
        // [b,c,a].
        return list.toMutableList().apply { add(to, removeAt(from)) }
    }

    /** [list] 中删第 [index] 个；越界 → 原样返回。仅 1 张时删完返回空。 */
    fun <T> remove(list: List<T>, index: Int): List<T> =
        if (index !in list.indices) list else list.filterIndexed { i, _ -> i != index }

    /**
     * 由拖拽像素位移换算落点格下标（[columns] 列网格）。列钳在 [0, [columns]-1]，结果钳在 [0, [count]-1]：
     * 第一张向左拖 → 仍首位；拖进不存在的格 → 钳到末（即落到最后一张）。
     */
    fun dragTarget(
        from: Int,
        dxPx: Float,
        dyPx: Float,
        cellPx: Float,
        gapPx: Float,
        columns: Int,
        count: Int,
    ): Int {
        val pitch = cellPx + gapPx
        // Rounding moves one cell once the drag passes half a pitch: cell 100, gap 8, dx 60 gives
        // 60/108 ≈ 0.56, so dCol is 1.
        val dCol = (dxPx / pitch).roundToInt()
        val dRow = (dyPx / pitch).roundToInt()
        val col = (from % columns + dCol).coerceIn(0, columns - 1)
        val row = (from / columns + dRow).coerceAtLeast(0)
        // Row has no upper clamp; this caps it. From 7 in 3 columns, one row down gives 10, and
        // count 8 clamps that to 7. count must be at least 1, since coerceIn(0, -1) throws.
        return (row * columns + col).coerceIn(0, count - 1)
    }
}
