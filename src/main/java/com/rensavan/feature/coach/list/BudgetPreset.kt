package com.rensavan.feature.coach.list

/** 预算范围快捷预设; [minFen]/[maxFen] 单位:分(¥ × 100)。 */
data class BudgetPreset(val label: String, val minFen: Int?, val maxFen: Int?)
