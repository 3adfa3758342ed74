package com.rensavan.feature.activity.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.rensavan.feature.activity.paid.CoverOrder

/**
 * Estado de arraste dos botões de capa.
 *
 * `from` guarda o índice de origem de forma reativa; `dx`/`dy` são zerados de forma
 * explícita a cada novo arraste.
 */
internal class CoverDragState {
    var from: Int? by mutableStateOf(null)
        private set
    var dx by mutableStateOf(0f)
        private set
    var dy by mutableStateOf(0f)
        private set

    fun cancel() {
        from = null
        dx = 0f
        dy = 0f
    }

    /**
     * Offsets are zeroed here so a new drag never inherits movement left from an earlier one.
     */
    fun start(index: Int) {
        from = index
        dx = 0f
        dy = 0f
    }

    fun drag(x: Float, y: Float) {
        // Deltas accumulate, so dx and dy are totals since start.
        dx += x
        dy += y
    }

    /**
     * Termina o arraste e calcula o destino real pela grade.
     * Devolve o par (origem, destino) quando a capa realmente mudou de posição ou
     * `null` quando não houve pegada ou a soltura foi executada sem movimento de célula.
     */
    fun end(cellPx: Float, gapPx: Float, columns: Int, count: Int): Pair<Int, Int>? {
        val origin = from ?: return null
        val dest = CoverOrder.dragTarget(origin, dx, dy, cellPx, gapPx, columns, count)
        // Reset only after dragTarget has read dx and dy.
        from = null
        dx = 0f
        dy = 0f
        // Dropping back into the origin cell returns null, the same as no drag.
        return if (dest != origin) origin to dest else null
    }

    /** Apenas as capas já adicionadas ([coverCount]) respondem ao arraste. */
    fun canDrag(index: Int, coverCount: Int): Boolean = index < coverCount
}
