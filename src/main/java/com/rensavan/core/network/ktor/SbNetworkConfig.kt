package com.rensavan.core.network.ktor

import com.rensavan.core.network.interceptor.DeviceContext
import com.rensavan.core.network.interceptor.FingerprintProvider

/** Immutable inputs to [installSbDefaults]. */
data class SbNetworkConfig(
    val baseUrl: String,
    val isDebug: Boolean,
    val deviceContext: () -> DeviceContext,
    val fingerprint: FingerprintProvider,
)
