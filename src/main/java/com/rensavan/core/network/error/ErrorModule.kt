/*
 * Koin singletons: one ErrorMapper, plus an ErrorEventBus whose constructor dependency Koin
 * resolves.
 */
package com.rensavan.core.network.error

import org.koin.dsl.module

val errorModule = module {
    single { ErrorMapper() }
    single { ErrorEventBus(get()) }
}
