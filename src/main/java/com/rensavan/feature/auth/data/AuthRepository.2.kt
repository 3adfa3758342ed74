package com.rensavan.feature.auth.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError

private const val TAG = "AuthRepository"

/**
 * 把枚举串转换为枚举值；null 或未知值统一抛 [SbErrorException]（UNKNOWN_ERROR），
 * 不让 [IllegalArgumentException] 直接穿透。
 */
private inline fun <reified T : Enum<T>> safeValueOf(name: String?, fieldName: String): T {
    return try {
        // requireNotNull throws IllegalArgumentException too, so a null name falls into the same
        // catch and is reported as UNKNOWN_ERROR.
        enumValueOf<T>(requireNotNull(name) { "$fieldName is null" })
    } catch (e: IllegalArgumentException) {
        throw SbErrorException(
            SbError(
                code = "UNKNOWN_ERROR",
                message = "未识别的 $fieldName 值: $name",
            ),
        )
    }
}

/** 同 [safeValueOf]，但 null 直接返回 null；未知值仍抛 [SbErrorException]。 */
private inline fun <reified T : Enum<T>> safeValueOfOrNull(name: String?, fieldName: String): T? =
    name?.let {
        try {
            // Matching is exact and case-sensitive, so any name that differs from a constant's
            // name throws.
            enumValueOf<T>(it)
        } catch (e: IllegalArgumentException) {
            throw SbErrorException(
                SbError(
                    code = "UNKNOWN_ERROR",
                    message = "未识别的 $fieldName 值: $it",
                ),
            )
        }
    }
