/*
 * Registers the login-video feature's Koin singletons: a remote source, a config cache, a
 * downloader and a repository built from four resolved dependencies.
 */
package com.rensavan.feature.auth.loginvideo

import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** Koin wiring for the login-video feature. */
val loginVideoModule = module {
    single { LoginVideoRemote(get(named("sbApi"))) }
    single<LoginVideoConfigCache> { DataStoreLoginVideoConfigCache(get(), SbJson.instance) }
    single<LoginVideoDownloader> {
        // The downloader gets a factory for a fresh HttpClient, not a client resolved from Koin.
        KtorLoginVideoDownloader(
            clientFactory = {
                HttpClient {
                    // A whole request may run 60 s, connecting 15 s, and socket inactivity 30 s.
                    install(HttpTimeout) {
                        requestTimeoutMillis = 60_000
                        connectTimeoutMillis = 15_000
                        socketTimeoutMillis = 30_000
                    }
                }
            },
        )
    }
    single { LoginVideoRepository(get(), get(), get(), get()) }
}
