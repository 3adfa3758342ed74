package com.rensavan.feature.route.map

/**
 * Which segments of a track changed between two versions of the same geometry.
 *
 * `changed` holds the indices of the changed segments; `count` is the new segment count;
 * `countChanged` tells whether the segment count differs from the old one.
 */
data class SegmentDiff(
    val changed: Set<Int>,
    val count: Int,
    val countChanged: Boolean,
)
