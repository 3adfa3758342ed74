package com.rensavan.core.network.ktor

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig

/**
 * Builds an [HttpClient] with the shared defaults from [installSbDefaults], passing along the
 * auth setup given as [installAuth].
 */
object SbHttpClientFactory {
    fun create(
        config: SbNetworkConfig,
        installAuth: HttpClientConfig<*>.() -> Unit = {},
    ): HttpClient = HttpClient {
        // With the default no-op installAuth, no auth setup is passed along.
        installSbDefaults(config, installAuth)
    }
}
