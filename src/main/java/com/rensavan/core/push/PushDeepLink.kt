package com.rensavan.core.push

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/**
 * 推送 deepLink 安全解析。
 *
 * 推送负载若携带 `deepLink` 字段则按白名单透传,
 * 杜绝开放重定向 / 路径穿越。
 */
object PushDeepLink {
    const val MAIN = "main"

    /** 白名单路由前缀。 */
    val ALLOWED_PREFIXES = listOf(
        "im/chat/",
        "invite/hub",
        "activities/",
        "groups/",
    )

    /**
     * 通用 map 解析。
     * - 缺失 / 为空 / 含 `..` / 含 `://` → 主页;
     * - 命中白名单前缀 → 原样保留(可附 query,e.g. `?invitationId=`);
     * - 其它 → 主页。
     */
    fun resolve(payload: Map<String, String>): String {
        // Trimmed first, so " groups/7 " resolves to "groups/7".
        val raw = payload["deepLink"]?.trim().orEmpty()
        if (raw.isEmpty() || raw.contains("..") || raw.contains("://")) return MAIN
        // Query strings pass through, e.g. "im/chat/42?x=1" is kept whole.
        return if (ALLOWED_PREFIXES.any { raw.startsWith(it) }) raw else MAIN
    }

    /**
     * JSON 入口,等价于 resolve(mapOf("deepLink" to value));解析失败 → 主页。
     */
    fun resolveJson(json: String): String {
        return runCatching {
            // Input that is not a JSON object throws here and resolves to main.
            val payloadObj = Json.parseToJsonElement(json).jsonObject
            // An object, array or null deepLink gives null and resolves to main.
            val v = (payloadObj["deepLink"] as? JsonPrimitive)?.contentOrNull
            resolve(if (v == null) emptyMap() else mapOf("deepLink" to v))
        }.getOrElse { MAIN }
    }
}
