package com.rensavan.feature.shell.home

import com.rensavan.feature.common.city.CityCatalog
import com.rensavan.feature.common.city.CityEntry

/**
 * 首页城市选择 + 定位状态。
 */
data class HomeCityUiState(
    val selected: CityEntry = CityCatalog.DEFAULT,
    val located: CityEntry? = null,
    val manual: Boolean = false,
    val locating: Boolean = false,
    val locateFailed: Boolean = false,
    val hydrated: Boolean = false,
)
