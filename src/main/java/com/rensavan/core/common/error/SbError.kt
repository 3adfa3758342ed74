/*
 * Holds one error as a kotlinx.serialization record: code and message are required, while field,
 * retryAfter and extra default to null.
 */
package com.rensavan.core.common.error

import kotlinx.serialization.Serializable

@Serializable
data class SbError(
    val code: String,
    val message: String,
    val field: String? = null,
    val retryAfter: Int? = null,
    val extra: Map<String, String>? = null,
)
