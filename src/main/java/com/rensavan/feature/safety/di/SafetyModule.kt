/*
 * Registers the safety feature in Koin: one shared SafetyRemote on the HttpClient qualified
 * "sbApi", one SafetyRepository over it, and a fresh SafetyCenterViewModel each time one is
 * injected.
 */
package com.rensavan.feature.safety.di

import com.rensavan.feature.safety.api.SafetyRemote
import com.rensavan.feature.safety.data.SafetyRepository
import com.rensavan.feature.safety.safetycenter.SafetyCenterViewModel
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * 安全中心 feature 的 Koin module：remote、repository 与 ViewModel。
 *
 * [SafetyRepository] 也供活动报名（紧急联系人）使用；位置源 LocationProvider 由平台模块提供。
 */
val safetyModule = module {
    single { SafetyRemote(get<HttpClient>(named("sbApi"))) }
    single { SafetyRepository(get()) }
    factory { SafetyCenterViewModel(get(), get()) }
}
