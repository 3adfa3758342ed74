/*
 * Remembers what was last drawn and reports differences: changes flags whole-path and reference
 * changes, and segmentDiff compares segment by segment.
 */
package com.rensavan.feature.route.map

import com.rensavan.feature.route.track.segmentsOf

/**
 * 覆盖物重绘守卫（纯逻辑）：记住上次画过的取值，只在变化时重画对应覆盖物。
 */
internal class OverlayRedrawGuard {
    private var drawnPath: List<LatLng>? = null
    private var drawnReference: List<LatLng>? = null
    private var drawnSegments: List<List<LatLng>> = emptyList()

    fun changes(path: List<LatLng>, referencePath: List<LatLng>): OverlayChanges {
        val changed = OverlayChanges(
            pathChanged = path != drawnPath,
            referenceChanged = referencePath != drawnReference,
        )
        // Stored only after comparing, so repeating the same input reports no change.
        drawnPath = path
        drawnReference = referencePath
        return changed
    }

    /** 按 breaks 切段后与上次比对。 */
    fun segmentDiff(path: List<LatLng>, breaks: List<Int>): SegmentDiff {
        val segs = segmentsOf(path, breaks)
        // structChanged means the segment count differs; e.g. two drawn segments, now three with
        // segment 1 extended, gives changed {1, 2}.
        val structChanged = segs.size != drawnSegments.size
        // 新增段或内容有变的段才重画；内容没变的段就不动。
        val changed = segs.indices
            .filterTo(mutableSetOf()) { it >= drawnSegments.size || segs[it] != drawnSegments[it] }
        // Copies each segment so later changes to the caller's lists do not alter the snapshot.
        drawnSegments = segs.map { it.toList() }
        return SegmentDiff(changed, segs.size, structChanged)
    }
}
