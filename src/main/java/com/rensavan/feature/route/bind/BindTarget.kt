package com.rensavan.feature.route.bind

/** 绑定目标。 */
data class BindTarget(
    /** 目标类型 */
    val kind: String,
    val refId: String,
    val title: String,
)
