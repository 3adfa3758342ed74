/*
 * Serializable body naming an uploaded object by category string, key and SHA-256.
 */
package com.rensavan.core.upload

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmRequest(
    val biz: String,
    val objectKey: String,
    val sha256: String,
)
