/*
 * Registers four ViewModel factories; each argument is resolved by type through get() when the
 * ViewModel is requested, so each type must be registered in a loaded module.
 */
package com.rensavan.feature.application.di

import com.rensavan.feature.application.apply.ApplyConfirmViewModel
import com.rensavan.feature.application.inbox.ApplicationDetailViewModel
import com.rensavan.feature.application.inbox.ApplicationInboxViewModel
import com.rensavan.feature.application.sent.MyApplicationsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** 申请子系统的 ViewModel 工厂。 */
val applicationViewModelModule = module {
    viewModel { ApplyConfirmViewModel(get()) }
    viewModel { MyApplicationsViewModel(get()) }
    viewModel { ApplicationInboxViewModel(get()) }
    // Takes four injected arguments, each resolved separately by the type of its constructor
    // parameter.
    viewModel { ApplicationDetailViewModel(get(), get(), get(), get()) }
}
