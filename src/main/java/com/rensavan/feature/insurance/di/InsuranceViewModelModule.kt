/*
 * Registers the insurance view models with Koin as factories, so each injection gets a new
 * instance backed by the InsuranceRepository from insuranceModule.
 */
package com.rensavan.feature.insurance.di

import com.rensavan.core.common.util.SbLog
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.insurance.data.InsuranceRepository
import com.rensavan.feature.insurance.grant.MeetupInsuranceViewModel
import com.rensavan.feature.insurance.grant.imFirstConversationIdProvider
import com.rensavan.feature.insurance.policies.InsurancePoliciesViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * 保险 feature 的 ViewModel 装配（由 [insuranceModule] 经 `includes` 合并）。
 *
 * 当前包含 [InsurancePoliciesViewModel] 与 [MeetupInsuranceViewModel]，均以 `factory` 注册。
 */
public val insuranceViewModelModule: Module = module {
    // 页面级 VM，每次注入都创建新实例。
    factory { InsurancePoliciesViewModel(repo = get()) }
    // Every resolution also resolves fresh dependencies from the container at that moment.
    factory {
        // imFirstConversationIdProvider runs on each creation with the ImRepository, so
        // ImRepository must be registered wherever this module loads, or resolution throws.
        MeetupInsuranceViewModel(
            repo = get<InsuranceRepository>(),
            firstConversationId = imFirstConversationIdProvider(get<ImRepository>()),
            log = get<SbLog>(),
        )
    }
}
