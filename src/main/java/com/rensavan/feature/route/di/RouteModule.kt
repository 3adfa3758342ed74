/*
 * Registers the route feature's Koin singletons: three remotes built on the HttpClient named
 * "sbApi", the repositories and map loader that wrap them, and the definitions from
 * routeViewModelModule.
 */
package com.rensavan.feature.route.di

import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.route.api.RouteRemote
import com.rensavan.feature.route.bind.TrackBindingRemote
import com.rensavan.feature.route.bind.TrackBindingRepository
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.replay.StaticMapLoader
import com.rensavan.feature.route.replay.api.ReplayRemote
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

val routeModule = module {
    single {
        // The qualifier must match the named HttpClient definition; a lookup without it would not
        // resolve to that client.
        val client = get<HttpClient>(named("sbApi"))
        RouteRemote(client)
    }
    single { RouteRepository(get<RouteRemote>(), get<ErrorEventBus>()) }
    single {
        val client = get<HttpClient>(named("sbApi"))
        ReplayRemote(client)
    }
    single {
        val remote = get<ReplayRemote>()
        // The bound reference gives the loader only the staticMap call rather than the whole
        // remote.
        StaticMapLoader(remote::staticMap)
    }
    single {
        val client = get<HttpClient>(named("sbApi"))
        TrackBindingRemote(client)
    }
    // Koin infers the type to resolve from the constructor parameter.
    single { TrackBindingRepository(get()) }
    includes(routeViewModelModule)
}
