package com.rensavan.feature.kyc.di

import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.kyc.api.KycRemote
import com.rensavan.feature.kyc.data.KycRepository
import com.rensavan.feature.kyc.identity.KycIdentityHandoff
import com.rensavan.feature.kyc.sdk.FakeNetAuthLauncher
import com.rensavan.feature.kyc.sdk.NetAuthLauncher
import com.rensavan.feature.kyc.sdk.RealPersonSdkLauncher
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * 실명인증 feature 의 DataModule — Koin 등록.
 *
 * [KycRemote] 는 `sbApi` 로 이름 붙은 [HttpClient] 를 사용한다.
 * [NetAuthLauncher] 는 [FakeNetAuthLauncher] 로 바인드된다.
 * [KycRepository] 는 [KycRemote], [AuthRepository], [NetAuthLauncher], [RealPersonSdkLauncher] 를 주입받는다.
 * ViewModel 은 [kycViewModelModule] 로 같은 모듈 안에 포함한다.
 */
val kycModule = module {
    // Fails at resolution unless an HttpClient is registered under sbApi.
    single { KycRemote(get<HttpClient>(named("sbApi"))) }
    // Typed as NetAuthLauncher so injection by the interface type finds this binding.
    single<NetAuthLauncher> { FakeNetAuthLauncher() }
    single { KycRepository(get(), get(), get(), get()) }
    // identity 핸드오프 단일 holder 를 공유한다.
    single { KycIdentityHandoff() }
    // Loading this module also loads the ViewModel factories.
    includes(kycViewModelModule)
}
