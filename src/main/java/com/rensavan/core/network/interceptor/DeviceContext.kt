package com.rensavan.core.network.interceptor

/**
 * Device context sent with every request. Immutable value; provided to
 * [DeviceContextInterceptor].
 */
data class DeviceContext(
    val deviceId: String,
    val appVersion: String,
    val osVersion: String,
    val deviceModel: String,
    val appBuild: Int = 0, // build number, 0 if unavailable
)
