/*
 * Registers Koin singletons for the activity feature: each remote is built on the dependency
 * qualified "sbApi", repositories wrap those remotes, a DataStore-backed draft store is bound to
 * its interface, and the view-model definitions are pulled in.
 */
package com.rensavan.feature.activity.di

import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.socket.SocketClient
import com.rensavan.feature.activity.api.ActivityPaidRemote
import com.rensavan.feature.activity.api.ActivityRemote
import com.rensavan.feature.activity.compose.ActivityDraftStore
import com.rensavan.feature.activity.compose.DataStoreActivityDraftStore
import com.rensavan.feature.activity.data.ActivityPaidRepository
import com.rensavan.feature.activity.data.ActivityRepository
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val activityModule: Module = module {
    single { ActivityRemote(get(named("sbApi"))) }
    single {
        // Koin resolves these five arguments when the repository is first requested. Any missing
        // definition, including the string named "socketUrl", fails only then.
        ActivityRepository(
            get<ActivityRemote>(),
            get<SocketClient>(),
            get<TokenStore>(),
            get<String>(named("socketUrl")),
            get<ErrorEventBus>(),
        )
    }
    single { ActivityPaidRemote(get(named("sbApi"))) }
    single { ActivityPaidRepository(get()) }
    // Bản phác của form compose create — persist qua DataStore.
    single<ActivityDraftStore> { DataStoreActivityDraftStore(get(), get()) }
    // Loading activityModule also loads activityViewModelModule's definitions.
    includes(activityViewModelModule)
}
