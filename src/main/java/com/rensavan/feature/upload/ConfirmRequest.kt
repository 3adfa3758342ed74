/*
 * Bundles biz, an object key and a SHA-256 string into one kotlinx-serializable value.
 */
package com.rensavan.feature.upload

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmRequest(
    val biz: String,
    val objectKey: String,
    val sha256: String,
)
