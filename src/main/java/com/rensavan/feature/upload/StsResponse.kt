/*
 * Serializable reply holding temporary OSS keys and token, the target bucket and region, an expiry
 * value and an object key prefix.
 */
package com.rensavan.feature.upload

import kotlinx.serialization.Serializable

@Serializable
data class StsResponse(
    val stsToken: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val bucket: String,
    val region: String,
    val expireAt: Long,
    val objectKeyPrefix: String,
)
