/*
 * Koin module building the safety notice remote, repository and orchestrator as singletons, each
 * fed the one before it.
 */
package com.rensavan.feature.safetynotice.di

import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.feature.safetynotice.SafetyNoticeOrchestrator
import com.rensavan.feature.safetynotice.api.SafetyNoticeRemote
import com.rensavan.feature.safetynotice.data.SafetyNoticeRepository
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

private val safetyNoticeModule =
    module {
        single {
            // Needs an HttpClient bound under the sbApi qualifier.
            SafetyNoticeRemote(get<HttpClient>(named("sbApi")))
        }
        single {
            SafetyNoticeRepository(get())
        }
        single {
            SafetyNoticeOrchestrator(
                repository = get(),
                scope = CoroutineScope(SupervisorJob() + get<AppDispatchers>().io),
            )
        }
    }

fun getSafetyNoticeModule(): Module = safetyNoticeModule
