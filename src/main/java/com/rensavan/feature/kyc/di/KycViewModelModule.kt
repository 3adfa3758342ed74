package com.rensavan.feature.kyc.di

import com.rensavan.feature.kyc.data.KycRepository
import com.rensavan.feature.kyc.identity.KycIdentityHandoff
import com.rensavan.feature.kyc.identity.KycIdentityViewModel
import com.rensavan.feature.kyc.netauth.NetAuthProgressViewModel
import com.rensavan.feature.kyc.sdk.RealPersonSdkLauncher
import com.rensavan.feature.kyc.thirdparty.ThirdPartyKycViewModel
import com.rensavan.feature.kyc.verify.KycVerifyViewModel
import org.koin.dsl.module

/**
 * 실명인증 feature ViewModel 레지스트리.
 *
 * `factory` — 해석할 때마다 별도 인스턴스를 만든다.
 * [KycIdentityViewModel] 은 [KycRepository], [RealPersonSdkLauncher], [KycIdentityHandoff] 를 주입받는다.
 */
val kycViewModelModule = module {
    // Each resolution builds a new ViewModel, while the singles it receives stay shared.
    factory { KycVerifyViewModel(get()) }
    factory { NetAuthProgressViewModel(get()) }
    factory { ThirdPartyKycViewModel(get()) }
    // The handoff is a single, so every instance shares one holder.
    factory { KycIdentityViewModel(get(), get(), get()) }
}
