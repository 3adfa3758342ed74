/*
 * Serializable reply carrying temporary storage credentials, their target bucket and region, an
 * expiry, and a prefix for object keys.
 */
package com.rensavan.core.upload

import kotlinx.serialization.Serializable

@Serializable
internal data class StsResponse(
    val stsToken: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val bucket: String,
    val region: String,
    val expireAt: Long,
    val objectKeyPrefix: String
)
