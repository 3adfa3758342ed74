/*
 * Starts Koin with every module when the process is created. Outside the push SDK's channel
 * process, it then waits in a main-thread scope for privacy consent before initialising push, and
 * starts push-token syncing straight away. Koin must be started before any get() call below.
 */
package com.rensavan.android

import android.app.Application
import android.os.Build
import com.rensavan.core.data.di.dataModule
import com.rensavan.core.data.privacy.PrivacyConsentStore
import com.rensavan.core.di.coreModule
import com.rensavan.core.network.di.networkModule
import com.rensavan.core.network.error.errorModule
import com.rensavan.core.platform.platformModule
import com.rensavan.core.push.AliyunPushService
import com.rensavan.core.push.PushService
import com.rensavan.core.socket.di.socketModule
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.di.featureModule
import com.rensavan.feature.di.featurePlatformModule
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * 进程入口：启动 Koin，装配全部模块；用户同意隐私政策后初始化推送并同步推送 token。
 */
class SbApplication : Application() {
    /**
     * Lives as long as the process; both the consent wait and the token sync run in it.
     */
    private val appScope = MainScope()

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@SbApplication)
            modules(
                coreModule,
                platformModule(),
                errorModule,
                networkModule,
                socketModule,
                dataModule,
                featureModule,
                featurePlatformModule(),
                appModule,
            )
        }
        // 推送 SDK 的 :channel 进程不再初始化推送。
        val processName = if (Build.VERSION.SDK_INT >= 28) getProcessName() else packageName
        // Below API 28 the package name is compared instead of the process name.
        if (processName.endsWith(AliyunPushService.CHANNEL_PROCESS_SUFFIX)) return
        appScope.launch {
            // Suspends until the consent flow first emits true; if it never does, init is never
            // reached.
            get<PrivacyConsentStore>().agreedFlow.first { it }
            get<PushService>().init()
        }
        get<AuthRepository>().startPushTokenSync(appScope)
    }
}
