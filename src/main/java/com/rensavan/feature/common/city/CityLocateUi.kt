package com.rensavan.feature.common.city

/** 「定位到的城市」徽标的显示状态。 */
data class CityLocateUi(
    val locating: Boolean = false,
    val located: CityEntry? = null,
    val failed: Boolean = false,
)
