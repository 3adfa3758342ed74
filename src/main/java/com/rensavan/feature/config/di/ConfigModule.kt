/*
 * Registers the remote client and the repository as Koin singletons, so every caller shares one
 * repository instance.
 */
package com.rensavan.feature.config.di

import com.rensavan.core.amap.AmapKeyProvider
import com.rensavan.core.data.flag.FeatureFlagStateHolder
import com.rensavan.feature.config.api.AppConfigRemote
import com.rensavan.feature.config.data.AppConfigRepository

import io.ktor.client.HttpClient

import org.koin.core.qualifier.named
import org.koin.dsl.module

val configModule = module {
    single { AppConfigRemote(get<HttpClient>(named("sbApi"))) }
    single {
        // The os value comes from the named clientOs binding, which must be provided by another
        // loaded module.
        AppConfigRepository(get<AppConfigRemote>(), get<FeatureFlagStateHolder>(), get<AmapKeyProvider>(), os = get(named("clientOs")))
    }
}
