/*
 * Registers the theme remote and repository as Koin singletons and includes the ViewModel module.
 */
package com.rensavan.feature.theme.di

import com.rensavan.feature.theme.api.ThemeRemote
import com.rensavan.feature.theme.data.ThemeRepository
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** 主题 feature 的 Koin module：remote、repository 与 ViewModel。 */
val themeModule = module {
    single { ThemeRemote(get(named("sbApi"))) }
    // Both arguments are resolved by type from Koin.
    single { ThemeRepository(get(), get()) }
    includes(themeViewModelModule)
}
