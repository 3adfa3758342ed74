/*
 * Registers two Koin singletons: UploadRemote built on the HttpClient named sbApi, and
 * OssUploader, given another resolved dependency, a factory for its own Ktor client and the OSS
 * object URL read from string resources.
 */
package com.rensavan.feature.upload

import android.content.Context
import com.rensavan.R
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

// ─── DI 模块 ────────────────────────────────────────────────────────────────

/**
 * 上传模块 DI。需要提供 named("sbApi") HttpClient。
 */
val uploadModule: Module = module {
    single { UploadRemote(get(named("sbApi"))) }
    single {
        OssUploader(get(), ossClientFactory = {
            HttpClient {
                install(HttpTimeout) {
                    // A whole request may take up to 120 s, connecting up to 30 s and any socket
                    // idle gap up to 60 s.
                    requestTimeoutMillis = 120_000
                    connectTimeoutMillis = 30_000
                    socketTimeoutMillis = 60_000
                }
                install(HttpRequestRetry) {
                    // Exceptions and 5xx responses get up to three retries with exponentially
                    // growing delays.
                    retryOnExceptionOrServerErrors(maxRetries = 3)
                    exponentialDelay()
                }
            }
        }, ossObjectUrl = get<Context>().getString(R.string.oss_object_url))
    }
}
