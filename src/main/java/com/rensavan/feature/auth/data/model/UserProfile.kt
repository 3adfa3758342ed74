package com.rensavan.feature.auth.data.model

/** 当前用户档案快照 */
data class UserProfile(
    val id: String,
    val nickname: String?,
    val gender: Gender?,
    val city: String?,
    val verifyLevel: VerifyLevel,
    /** 脱敏手机号 */
    val phoneMasked: String,
    val status: AccountStatus,
    val createdAt: Long,
    val lastLoginAt: Long,
    /** 当前是否学生身份，默认 false。 */
    val isStudent: Boolean = false,
    /** 绑定的库内学校 id，可为 null。 */
    val universityId: String? = null,
    /** 学校名，可为 null。 */
    val universityName: String? = null,
)
