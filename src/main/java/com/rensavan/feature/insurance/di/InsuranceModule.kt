package com.rensavan.feature.insurance.di

import com.rensavan.feature.insurance.api.InsuranceRemote
import com.rensavan.feature.insurance.data.InsuranceRepository
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * 保险业务级 DI 装配。
 *
 * 直接 `single`：[InsuranceRemote]（使用 `sbApi` 命名的 ktor client）、[InsuranceRepository]；
 * ViewModel 装配放在 [insuranceViewModelModule]，经 `includes` 合并，调用方只需取 `insuranceModule`。
 */
public val insuranceModule: Module = module {
    // The sbApi qualifier must match the name the HttpClient is registered under; without it Koin
    // looks for an unqualified HttpClient binding instead.
    single { InsuranceRemote(httpClient = get<HttpClient>(qualifier = named("sbApi"))) }
    single { InsuranceRepository(remote = get()) }
    includes(insuranceViewModelModule)
}
