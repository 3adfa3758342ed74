package com.rensavan.feature.profile.records.data.model

/** 记录来源：自动生成 / 手动发布 / 运动轨迹 */
enum class RecordType { AUTO_SESSION, MANUAL_POST, GPS_TRACK }
