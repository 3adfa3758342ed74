/*
 * Registers Koin singletons built from string resources and the installed package: one network
 * config, named strings for the socket URL, client OS and SDK keys, an empty vendor-key map,
 * social share keys and a share adapter. Each `single` is built on first request and then reused,
 * so each resource is read once per process. Consumers of the named strings must ask with the same
 * qualifier names.
 */
package com.rensavan.android

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.rensavan.R
import com.rensavan.core.network.interceptor.DeviceContext
import com.rensavan.core.network.interceptor.FingerprintProvider
import com.rensavan.core.network.ktor.SbNetworkConfig
import com.rensavan.core.platform.DeviceId
import com.rensavan.feature.share.social.NoXhsShareAdapter
import com.rensavan.feature.share.social.SocialShareKeys
import com.rensavan.feature.share.social.XhsShareAdapter
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * 宿主 App 提供的配置：网络、socket、客户端平台标识和三方 SDK key。
 * 取值来自 res/values/settings.xml，运行时可指向本机的后端替身。
 */
val appModule: Module = module {
    single {
        val context = get<Context>()
        val deviceId = get<DeviceId>()
        // Read once: the app's version does not change while the process runs.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // A null versionName becomes an empty string rather than failing.
        val appVersion = packageInfo.versionName.orEmpty()
        val appBuild = packageInfo.longVersionCode.toInt()
        // deviceContext is a lambda, so the device ID and the Build fields are read each time it
        // is invoked, while the version values captured above stay fixed; isDebug follows the
        // installed app's debuggable flag.
        SbNetworkConfig(
            baseUrl = context.getString(R.string.sb_base_url),
            isDebug = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0,
            deviceContext = {
                DeviceContext(
                    deviceId = deviceId.get(),
                    appVersion = appVersion,
                    osVersion = Build.VERSION.RELEASE.orEmpty(),
                    deviceModel = Build.MODEL.orEmpty(),
                    appBuild = appBuild,
                )
            },
            // 没有设备指纹 SDK：不带 X-Fingerprint。
            fingerprint = FingerprintProvider { null },
        )
    }
    // Qualified by name because several String singletons share one type and could not otherwise
    // be told apart.
    single(named("socketUrl")) { get<Context>().getString(R.string.sb_socket_url) }
    single(named("clientOs")) { get<Context>().getString(R.string.sb_client_os) }
    single(named("amapKey")) { get<Context>().getString(R.string.amap_key) }
    single(named("pushAppKey")) { get<Context>().getString(R.string.push_app_key) }
    single(named("pushAppSecret")) { get<Context>().getString(R.string.push_app_secret) }
    // No vendor keys are supplied, so consumers receive an empty map.
    single<Map<String, String>>(named("pushVendorKeys")) { emptyMap() }
    single {
        val context = get<Context>()
        SocialShareKeys(
            wechatAppId = context.getString(R.string.wechat_app_id),
            douyinClientKey = context.getString(R.string.douyin_client_key),
            xhsAppKey = context.getString(R.string.xhs_app_key),
        )
    }
    // 小红书分享 SDK 未接入。
    single<XhsShareAdapter> { NoXhsShareAdapter }
}
