package com.rensavan.feature.route.map

/**
 * Built by OverlayRedrawGuard.changes. Both flags are true on its first call.
 */
internal data class OverlayChanges(
    /** true = 该重画主轨迹折线；false = 折线不动。 */
    val pathChanged: Boolean,
    /** true = 该重画参考线折线；false = 保持。 */
    val referenceChanged: Boolean,
)
