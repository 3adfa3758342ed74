package com.rensavan.core.network.ktor

import com.rensavan.core.common.error.SbError
import kotlinx.serialization.Serializable

/** Error response body: the error plus an optional trace id. */
@Serializable
data class SbErrorEnvelope(val error: SbError, val traceId: String? = null)
