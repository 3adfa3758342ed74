/*
 * Closed set of identity states for signup, so a when over it must cover all six. Only Verified
 * and Failed carry data.
 */
package com.rensavan.feature.activity.signup

/**
 * 报名时的实名状态：加载中 / 活动不需要（后端不支持实名留存）/ 未实名 / 已实名但需补充一次 /
 * 已实名（可带脱敏姓名）/ 加载失败（带提示文案）。
 */
sealed interface SignupIdentity {
    data object Loading : SignupIdentity
    data object Unsupported : SignupIdentity
    data object NotVerified : SignupIdentity
    data object NeedsSupplement : SignupIdentity
    data class Verified(val maskedName: String?) : SignupIdentity
    data class Failed(val message: String) : SignupIdentity
}
