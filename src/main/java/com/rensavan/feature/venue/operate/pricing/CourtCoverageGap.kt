package com.rensavan.feature.venue.operate.pricing

/** 校验阻断：某场地在 dayKinds 所列日期类型上价格规则覆盖不全。 */
data class CourtCoverageGap(
    val courtId: String,
    val dayKinds: Set<String>,
)
