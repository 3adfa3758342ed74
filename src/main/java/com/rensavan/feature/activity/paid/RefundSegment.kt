package com.rensavan.feature.activity.paid

/** 时间带的一段：宽度权重 + 类型 + 展示比例 */
data class RefundSegment(val label: String, val weight: Float, val kind: SegKind, val pct: Int)
