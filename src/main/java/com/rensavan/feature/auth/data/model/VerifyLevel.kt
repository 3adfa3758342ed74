package com.rensavan.feature.auth.data.model

/** 实名级别 L0–L3 */
enum class VerifyLevel { L0, L1, L2, L3 }

/** L2 及以上视为已实名。 */
fun VerifyLevel.isRealNameVerified(): Boolean = this >= VerifyLevel.L2

/**
 * 字符串形式的实名判定：仅 "L2" / "L3" 视为已实名，null 或未知串返回 false。
 */
fun isRealNameVerified(verifyLevel: String?): Boolean = verifyLevel == "L2" || verifyLevel == "L3"
