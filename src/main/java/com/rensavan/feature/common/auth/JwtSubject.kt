/*
 * Reads the sub claim from a JWT's middle segment by plain decoding, without verifying anything.
 * Every failure collapses to null.
 */
package com.rensavan.feature.common.auth

import com.rensavan.core.network.SbJson
import kotlin.io.encoding.Base64
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 解析 JWT 载荷中的 "sub"（主体 / 用户 id）。
 * 纯解析，不校验签名。任何格式异常都返回 null。
 */
fun jwtSubjectOrNull(token: String?): String? {
    if (token == null) return null
    return try {
        // Index 1 is the payload. A token without a dot throws here and is caught below.
        val payload = token.split(".")[1]
        // The payload is decoded as unpadded URL-safe Base64.
        val json = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT)
            .decode(payload)
            .decodeToString()
        SbJson.instance
            .parseToJsonElement(json)
            .jsonObject["sub"]
            ?.jsonPrimitive
            ?.content
    } catch (_: Throwable) {
        null
    }
}
