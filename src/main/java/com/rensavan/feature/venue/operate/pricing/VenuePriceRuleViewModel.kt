package com.rensavan.feature.venue.operate.pricing

/** 场地列表加载失败、无法校验场次覆盖时的提示。 */
const val COURTS_LOAD_FAILED_HINT = "场地列表加载失败，无法校验场次覆盖，请重试"
