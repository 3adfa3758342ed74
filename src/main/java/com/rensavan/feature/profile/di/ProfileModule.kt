/*
 * Registers profile singletons with Koin, so each is created once and shared, and includes the
 * view-model and sport-record modules.
 */
package com.rensavan.feature.profile.di

import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.profile.api.ProfileRemote
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.records.di.sportRecordModule
import org.koin.core.qualifier.named
import org.koin.dsl.module

val profileModule = module {
    // Takes the dependency bound under the "sbApi" qualifier.
    single { ProfileRemote(get(named("sbApi"))) }
    single { ProfileRepository(get(), get<ErrorEventBus>()) }

    includes(profileViewModelModule)
    includes(sportRecordModule)
}
