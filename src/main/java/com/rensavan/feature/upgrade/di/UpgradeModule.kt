/*
 * Koin module that builds the upgrade feature's objects as singletons. The remote uses the
 * HttpClient qualified "sbApi", and the last-shown store persists into the shared Preferences
 * DataStore. The repository receives the OS string qualified "clientOs" and keeps its default
 * clock.
 */
package com.rensavan.feature.upgrade.di

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.core.network.ktor.SbNetworkConfig
import com.rensavan.feature.upgrade.UpgradeCheckCoordinator
import com.rensavan.feature.upgrade.UpgradeChecker
import com.rensavan.feature.upgrade.UpgradePromptStateHolder
import com.rensavan.feature.upgrade.api.UpgradeRemote
import com.rensavan.feature.upgrade.data.UpgradeLastShownStore
import com.rensavan.feature.upgrade.data.UpgradeLastShownStoreImpl
import com.rensavan.feature.upgrade.data.UpgradeRepository
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.module

val upgradeModule = module {
    single { UpgradeRemote(get<HttpClient>(named("sbApi"))) }
    single<UpgradeLastShownStore> { UpgradeLastShownStoreImpl(get<DataStore<Preferences>>()) }
    single { UpgradePromptStateHolder() }
    // deviceContext is passed as a function, so build and version are read again on every
    // fetchPrompt.
    single { UpgradeRepository(get(), get(named("clientOs")), get<SbNetworkConfig>().deviceContext, get()) }
    // SupervisorJob keeps one failed child from cancelling the coordinator's other coroutines on
    // the io dispatcher.
    single { UpgradeCheckCoordinator(get(), get(), CoroutineScope(SupervisorJob() + get<AppDispatchers>().io)) }
    // UpgradeChecker resolves to the same coordinator instance, not a second one.
    single<UpgradeChecker> { get<UpgradeCheckCoordinator>() }
}
