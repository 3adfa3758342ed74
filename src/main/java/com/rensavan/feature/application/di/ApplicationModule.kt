/*
 * Koin definitions for the application feature's network and data layers.
 */
package com.rensavan.feature.application.di

import com.rensavan.feature.application.api.ApplicationRemote
import com.rensavan.feature.application.data.ApplicationRepository
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** 申请子系统依赖图。remote / repository 单例；viewModel 子模块经 includes 合入。 */
val applicationModule = module {
    // Resolution needs a definition qualified as "sbApi" in some loaded module, or creating this
    // singleton fails.
    single { ApplicationRemote(get(named("sbApi"))) }
    single { ApplicationRepository(get()) }
    includes(applicationViewModelModule)
}
