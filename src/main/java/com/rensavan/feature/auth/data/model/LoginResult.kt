package com.rensavan.feature.auth.data.model

/**
 * 登录结果。
 *
 * @param verifyLevel 实名级别
 * @param isNewUser 是否新用户
 * @param nickname 昵称，可为 null
 * @param gender 性别，可为 null
 * @param city 城市，可为 null
 */
data class LoginResult(
    val verifyLevel: VerifyLevel,
    val isNewUser: Boolean,
    val nickname: String?,
    val gender: Gender?,
    val city: String?,
)
