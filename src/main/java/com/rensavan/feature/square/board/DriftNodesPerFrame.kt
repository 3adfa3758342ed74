/*
 * Steps every drift node once per display frame, forever, writing a fresh list into the shared
 * state.
 */
package com.rensavan.feature.square.board

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import com.rensavan.feature.square.drift.DriftNode
import com.rensavan.feature.square.drift.stepNode

/**
 * 漂浮节点的逐帧驱动。
 *
 * - **自驱**：`withFrameNanos` 自持帧循环，每帧用 [stepNode] 推进所有 node
 * - **dt 上限 0.05s**：单帧步长不超过 0.05 秒
 */
suspend fun driftNodesPerFrame(
    nodes: MutableState<List<DriftNode>>,
    widthPx: Float,
    heightPx: Float,
    nodeSizePx: Float,
) {
    // Zero means no frame has been seen yet, so the first frame only records its time.
    var lastFrame = 0L
    while (true) {
        withFrameNanos { now ->
            if (lastFrame == 0L) {
                lastFrame = now
            } else {
                // Example: a 200 ms stall gives 0.2 s, which is clamped to 0.05.
                val dt = ((now - lastFrame) / 1_000_000_000f).coerceAtMost(0.05f)
                lastFrame = now
                // A new list is assigned so that readers of the state see the change.
                nodes.value = nodes.value.map { n ->
                    stepNode(n, dt, widthPx, heightPx, nodeSizePx)
                }
            }
        }
    }
}
