package com.rensavan.feature.theme.di

import com.rensavan.feature.theme.setting.ThemeSettingViewModel
import org.koin.dsl.module

/** Theme ViewModel Koin module：提供 ThemeSettingViewModel。 */
val themeViewModelModule = module {
    // Factory builds a new ViewModel per request, so screens never share UI state.
    factory { ThemeSettingViewModel(get()) }
}
