/*
 * Registers the shell home screen's dependencies with Koin as singletons. Each remote gets the
 * "sbApi" named dependency, each cache gets SbJson.instance, and each repository pairs a remote
 * with a cache; view model definitions are pulled in through shellViewModelModule.
 */
package com.rensavan.feature.shell.di

import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.core.network.SbJson
import com.rensavan.feature.im.api.SupportConversationRemote
import com.rensavan.feature.shell.home.DataStoreHomeCardsCache
import com.rensavan.feature.shell.home.HomeCardsCache
import com.rensavan.feature.shell.home.HomeCardsRemote
import com.rensavan.feature.shell.home.HomeCardsRepository
import com.rensavan.feature.shell.home.banner.BannerEventReporter
import com.rensavan.feature.shell.home.banner.DataStoreHomeBannerCache
import com.rensavan.feature.shell.home.banner.HomeBannerCache
import com.rensavan.feature.shell.home.banner.HomeBannerRemote
import com.rensavan.feature.shell.home.banner.HomeBannerRepository
import com.rensavan.feature.shell.home.workout.WorkoutSummaryRemote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.module

val shellModule =
    module {
        single { HomeCardsRemote(get(named("sbApi"))) }
        // Binding under the interface type lets get() for HomeCardsCache resolve this instance.
        single<HomeCardsCache> { DataStoreHomeCardsCache(get(), SbJson.instance) }
        // Both arguments are resolved by type from this module's singletons.
        single { HomeCardsRepository(get(), get()) }
        single { HomeBannerRemote(get(named("sbApi"))) }
        single<HomeBannerCache> { DataStoreHomeBannerCache(get(), SbJson.instance, get()) }
        single { HomeBannerRepository(get(), get()) }
        single {
            // banner 事件异步上报；独立 SupervisorJob + IO 调度器，生命周期与进程同寿。
            val scope = CoroutineScope(SupervisorJob() + get<AppDispatchers>().io)
            // Kotlin's uppercase() ignores the device locale, so "ios" becomes "IOS" everywhere.
            val clientOs = get<String>(named("clientOs")).uppercase()
            // The remote is looked up each time an event batch is sent, not when the reporter is
            // built.
            BannerEventReporter(send = { body -> get<HomeBannerRemote>().postEvents(body) }, scope = scope, platform = clientOs)
        }
        single { WorkoutSummaryRemote(get(named("sbApi"))) }
        single { SupportConversationRemote(get(named("sbApi"))) }
        // Loading shellModule also loads every definition in shellViewModelModule.
        includes(shellViewModelModule)
    }
