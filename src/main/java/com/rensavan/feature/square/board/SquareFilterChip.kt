package com.rensavan.feature.square.board

import com.rensavan.feature.match.data.model.SportType

/** 筛选 chip：图标、文案及可选的运动类型。 */
data class SquareFilterChip(
    val icon: SquareChipIcon,
    val label: String,
    val sport: SportType? = null,
)
