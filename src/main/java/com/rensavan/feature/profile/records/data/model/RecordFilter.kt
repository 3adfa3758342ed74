/*
 * Maps each record list filter to its query string; ALL carries null.
 */
package com.rensavan.feature.profile.records.data.model

/** 运动记录列表筛选（query 为空表示不限类型） */
enum class RecordFilter(val query: String?) {
    ALL(null),
    POST("post"),
    SESSION("session"),
}
