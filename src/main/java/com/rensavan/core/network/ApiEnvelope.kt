package com.rensavan.core.network

import kotlinx.serialization.Serializable

/**
 * Success response body: `{"data": ..., "traceId": "..."}`. Callers read only [data].
 */
@Serializable
data class ApiEnvelope<T>(val data: T, val traceId: String? = null)
