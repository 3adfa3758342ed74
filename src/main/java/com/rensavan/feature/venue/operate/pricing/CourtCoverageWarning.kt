package com.rensavan.feature.venue.operate.pricing

/** 校验警告：courtName 对应场地在 dayKinds 所列日期类型上覆盖不全。 */
data class CourtCoverageWarning(
    val courtName: String,
    val dayKinds: Set<String>,
)
