@file:JvmName("DeviceContextKt")

package com.rensavan.core.network.interceptor

/**
 * Turns a raw build number string into an integer. On any parse failure (null / blank /
 * non-numeric / out of Int range / negative) it degrades to **0** — never throws.
 */
fun parseBuildNumber(raw: String?): Int {
    val trimmed = raw?.trim() ?: return 0
    // Blank, non-digit and out-of-range input all yield null here, so "2147483648" gives 0.
    val parsed = trimmed.toIntOrNull() ?: return 0
    return if (parsed < 0) 0 else parsed
}
