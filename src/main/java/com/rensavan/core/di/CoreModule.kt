/*
 * Koin module that registers one shared AppDispatchers and the platform SbLog, both as singletons.
 */
package com.rensavan.core.di

import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.core.common.coroutines.ioDispatcher
import com.rensavan.core.common.util.SbLog
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.dsl.module

/** 共享核心 Koin 模块（coroutines dispatchers + 平台日志）。 */
public val coreModule: Module = module {
    single {
        // The arguments are positional, so their order must match the AppDispatchers constructor.
        AppDispatchers(
            Dispatchers.Main,
            ioDispatcher(),
            Dispatchers.Default,
            Dispatchers.Unconfined,
        )
    }
    // Resolved once and reused for every SbLog injection.
    single<SbLog> { SbLog.platform }
}
