/*
 * Turns location message bodies into LocationPayload JSON and back, using the shared SbJson
 * instance and the same serializer in both directions.
 */
@file:JvmName("LocationPayloadKt")

package com.rensavan.feature.common.ui

import com.rensavan.core.network.SbJson

fun encodeLocation(lat: Double, lng: Double, name: String): String =
    SbJson.instance.encodeToString(LocationPayload.serializer(), LocationPayload(lat, lng, name))

/**
 * 解析地点消息 body。解析失败返回 `null`。
 */
fun parseLocation(body: String): LocationPayload? =
    runCatching {
        // Malformed or incomplete JSON yields null instead of throwing.
        SbJson.instance.decodeFromString(LocationPayload.serializer(), body)
    }.getOrNull()
