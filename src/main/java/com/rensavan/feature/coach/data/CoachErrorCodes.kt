package com.rensavan.feature.coach.data

/** 教练域相关的错误码字符串常量。 */
object CoachErrorCodes {
    /** 目标用户尚未建立教练档案。 */
    const val COACH_NOT_FOUND = "NOT_FOUND"

    /** 目标用户的教练功能不可用。 */
    const val FEATURE_DISABLED = "FEATURE_DISABLED"

    /** 需要 L2 认证。 */
    const val COACH_L2_REQUIRED = "COACH_L2_REQUIRED"
}
