/*
 * Registers two Koin singletons: a SportRecordRemote built from the dependency qualified "sbApi",
 * and a SportRecordRepository built from a resolved dependency plus the ErrorEventBus.
 */
package com.rensavan.feature.profile.records.di

import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.profile.records.api.SportRecordRemote
import com.rensavan.feature.profile.records.data.SportRecordRepository
import org.koin.core.qualifier.named
import org.koin.dsl.module

val sportRecordModule = module {
    single { SportRecordRemote(get(named("sbApi"))) }
    single { SportRecordRepository(get(), get<ErrorEventBus>()) }
}
