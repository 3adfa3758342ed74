package com.rensavan.feature.auth.di

import com.rensavan.core.common.util.SbLog
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.network.ktor.SbNetworkConfig
import com.rensavan.core.push.PushService
import com.rensavan.core.socket.SocketClient
import com.rensavan.feature.auth.api.AuthRemote
import com.rensavan.feature.auth.api.UniversityRemote
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.loginvideo.loginVideoModule
import com.rensavan.feature.auth.operator.OperatorAuth
import com.rensavan.feature.common.city.CityLocator
import com.rensavan.feature.config.data.AppConfigRepository
import com.rensavan.feature.upgrade.UpgradeChecker
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * feature:auth 的 DI 模块。
 *  - AuthRemote / UniversityRemote：使用 sbApi 的 HttpClient。
 *  - AuthRepository：deviceContextProvider=SbNetworkConfig、log=SbLog、socket=SocketClient、clientOs 由参数注入；
 *    onSessionEstablished 同步一次实时配置并触发升级检查。
 *  - 同时包含 authViewModelModule 与 loginVideoModule。
 */
val authModule = module {
    // Both remotes share the HttpClient registered under the "sbApi" qualifier.
    single { AuthRemote(get(named("sbApi"))) }
    single { UniversityRemote(get(named("sbApi"))) }
    // Registered as a factory, so each injection gets a fresh CityLocator instead of a shared one.
    factory { CityLocator(get()) }
    single {
        // deviceContextProvider is passed as a lambda, so deviceContext() is read at each call
        // rather than fixed at construction. Only the upgrade check is guarded; a failure in syncOnLaunch reaches
        // the caller.
        AuthRepository(
            remote = get(),
            operator = get<OperatorAuth>(),
            push = get<PushService>(),
            tokenStore = get<TokenStore>(),
            authStateHolder = get<AuthStateHolder>(),
            deviceContextProvider = { get<SbNetworkConfig>().deviceContext() },
            log = get<SbLog>(),
            socket = get<SocketClient>(),
            clientOs = get<String>(named("clientOs")),
            // 先同步一次配置，再触发升级检查。
            // 升级检查硬限 3s，失败忽略。
            onSessionEstablished = {
                get<AppConfigRepository>().syncOnLaunch()
                runCatching { withTimeoutOrNull(3_000L) { get<UpgradeChecker>().checkNow() } }
            },
        )
    }
    includes(authViewModelModule, loginVideoModule)
}
