/*
 * Pairs a URL with its object key as one kotlinx-serializable value.
 */
package com.rensavan.feature.upload

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmResponse(
    val url: String,
    val objectKey: String,
)
