/*
 * Registers the auth view models as Koin factories, so each request builds a new instance;
 * authModule pulls this module in through includes.
 */
package com.rensavan.feature.auth.di

import com.rensavan.feature.auth.login.AuthLoginViewModel
import com.rensavan.feature.auth.profile.ProfileSetupViewModel
import com.rensavan.feature.auth.settings.AccountSettingsViewModel
import com.rensavan.feature.auth.sms.SmsVerifyViewModel
import com.rensavan.feature.auth.ui.UniversityPickerViewModel
import org.koin.dsl.module

val authViewModelModule = module {
    // Each get() is resolved by its constructor parameter type when the factory runs.
    factory { AuthLoginViewModel(get(), get(), get()) }
    factory { SmsVerifyViewModel(get(), get()) }
    factory { ProfileSetupViewModel(get(), get(), get()) }
    factory { AccountSettingsViewModel(get()) }
    factory { UniversityPickerViewModel(get()) }
}
