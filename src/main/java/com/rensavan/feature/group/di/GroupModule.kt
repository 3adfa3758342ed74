/*
 * Registers the group feature's data layer as Koin singletons and includes the view-model
 * factories, so loading this one module brings in both.
 */
package com.rensavan.feature.group.di

import com.rensavan.feature.group.api.GroupRemote
import com.rensavan.feature.group.data.GroupRepository
import com.rensavan.feature.group.sdk.FakeGroupLivenessLauncher
import com.rensavan.feature.group.sdk.GroupLivenessLauncher
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val groupModule: Module = module {
    // Needs an HttpClient registered under the "sbApi" qualifier.
    single { GroupRemote(get<HttpClient>(named("sbApi"))) }
    single {
        GroupRepository(
            remote = get(),
            socket = get(),
            tokenStore = get(),
            socketUrl = get(qualifier = named("socketUrl")),
        )
    }
    // Callers asking for the interface get one shared fake launcher.
    single<GroupLivenessLauncher> { FakeGroupLivenessLauncher() }
    includes(groupViewModelModule)
}
