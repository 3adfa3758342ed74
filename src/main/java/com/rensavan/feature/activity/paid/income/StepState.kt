package com.rensavan.feature.activity.paid.income

/** 收款节奏时间节点状态。 */
internal enum class StepState { DONE, CUR, TODO }
