package com.rensavan.feature.venue

import com.rensavan.feature.match.data.model.sportLabelOf

/**
 * 场馆模块运动短码 → 展示名：委托 [sportLabelOf]。
 */
fun venueSportLabel(code: String): String = sportLabelOf(code)
