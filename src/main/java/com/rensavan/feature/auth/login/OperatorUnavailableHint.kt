/*
 * Maps a free-text unavailability reason to one of three fixed hint strings; a null or blank
 * reason gets the generic hint.
 */
package com.rensavan.feature.auth.login

// 运营商不可用原因 → 用户可见提示。
internal const val HINT_GENERIC = "本机号码一键登录当前不可用"
internal const val HINT_NO_SIM = "未检测到 SIM 卡，暂不能用本机号码一键登录"
internal const val HINT_NEED_CELLULAR = "本机号码一键登录需开启移动数据"

internal fun operatorUnavailableHint(reason: String?): String {
    val r = reason?.trim().orEmpty()
    if (r.isEmpty()) return HINT_GENERIC
    val lower = r.lowercase()
    return when {
        // Order matters: a reason matching both branches gets the SIM hint, and "sim" is matched
        // case-insensitively.
        r.contains("600007") || lower.contains("sim") -> HINT_NO_SIM
        r.contains("600008") || r.contains("蜂窝") || r.contains("移动网络") || r.contains("移动数据") -> HINT_NEED_CELLULAR
        else -> HINT_GENERIC
    }
}
