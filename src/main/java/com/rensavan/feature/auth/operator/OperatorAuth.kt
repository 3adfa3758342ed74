package com.rensavan.feature.auth.operator

/**
 * 阿里云号码认证 SDK 一键登录(本机号码校验)适配层。
 *
 * 职责:
 * - [checkAvailable] 环境检测
 * - [preLogin] 预拉起授权页(accelerateLoginPage)
 * - [loginAuth] 拉起阿里云授权页，拿到 token
 * - [clearCache] 关闭授权页
 */
interface OperatorAuth {
    // 环境检测，判断是否支持一键登录。
    suspend fun checkAvailable(): Result<Unit>

    // 预拉起授权页(accelerateLoginPage)。
    suspend fun preLogin(): Result<Unit>

    // 拉起阿里云授权弹窗，返回 token。
    suspend fun loginAuth(): Result<String>

    // 关闭授权页。
    fun clearCache()
}
