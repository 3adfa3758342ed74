package com.rensavan.core.network

import kotlinx.serialization.json.Json

/**
 * The shared Json settings for the app's own backend: unknown keys are ignored (one endpoint is
 * decoded into several DTOs), absent nullable fields decode as null, and a null or unknown value for
 * a defaulted field falls back to its default. Defaults are not encoded.
 */
object SbJson {
    val instance: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }
}
