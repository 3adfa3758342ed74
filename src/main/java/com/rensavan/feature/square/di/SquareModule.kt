/*
 * Registers the square feature in Koin: one shared SquareRemote built on the HttpClient qualified
 * as sbApi, one shared SquareRepository, and a new SquareViewModel per request.
 */
package com.rensavan.feature.square.di

import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.square.SquareViewModel
import com.rensavan.feature.square.api.SquareRemote
import com.rensavan.feature.square.data.SquareRepository

import io.ktor.client.HttpClient

import org.koin.core.qualifier.named
import org.koin.dsl.module

val squareModule = module {
    single { SquareRemote(get<HttpClient>(named("sbApi"))) }
    single { SquareRepository(get()) }
    // A factory, not single, so each injection builds its own view model while the remote and
    // repository stay shared.
    factory {
        SquareViewModel(
            get(),
            get<LocationProvider>(),
            get<GuestRemote>(),
            get<AuthStateHolder>(),
            get<GuestFeatureGate>(),
        )
    }
}
