/*
 * Builds the Koin module that binds this feature's platform interfaces to their Android
 * implementations, each as a `single`, so one shared instance is created the first time it is
 * resolved. Dependencies such as `Context`, `SbLog`, `SocialShareKeys` and the push keys are
 * resolved from the wider Koin graph. The one `ActivityHolder` is handed to operator auth, Alipay,
 * real-person verification, social share and local notifications, so they all see the same held
 * Activity. Upload calls run `UploadManager` → `UploadStsApi` → a Retrofit client whose OkHttp
 * interceptor reads the auth state and whose converter unwraps `ApiEnvelope`.
 */
package com.rensavan.feature.di

import android.content.Context
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.rensavan.core.common.util.SbLog
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.location.LocationManager
import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.core.network.ktor.SbNetworkConfig
import com.rensavan.core.notify.AndroidLocalNotifier
import com.rensavan.core.notify.LocalNotifier
import com.rensavan.core.push.AliyunPushService
import com.rensavan.core.push.PushService
import com.rensavan.core.upload.UploadManager
import com.rensavan.core.upload.UploadStsApi
import com.rensavan.feature.auth.loginvideo.AndroidLoginVideoFiles
import com.rensavan.feature.auth.loginvideo.LoginVideoFiles
import com.rensavan.feature.auth.operator.ActivityHolder
import com.rensavan.feature.auth.operator.AliyunOperatorAuth
import com.rensavan.feature.auth.operator.OperatorAuth
import com.rensavan.feature.kyc.sdk.AndroidRealPersonSdkLauncher
import com.rensavan.feature.kyc.sdk.RealPersonSdkLauncher
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.AndroidAlipayPayLauncher
import com.rensavan.feature.profile.records.location.AndroidGeoSearch
import com.rensavan.feature.profile.records.location.GeoSearch
import com.rensavan.feature.route.track.AndroidRouteTracker
import com.rensavan.feature.route.track.AndroidSpeaker
import com.rensavan.feature.route.track.AndroidVibrator
import com.rensavan.feature.route.track.RouteTracker
import com.rensavan.feature.route.track.Speaker
import com.rensavan.feature.route.track.Vibrator
import com.rensavan.feature.route.track.session.OkioWorkoutSessionFiles
import com.rensavan.feature.route.track.session.WorkoutSessionFiles
import com.rensavan.feature.safety.location.AndroidLocationProvider
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.share.social.AndroidSocialShare
import com.rensavan.feature.share.social.SocialShare
import com.rensavan.feature.share.social.SocialShareKeys
import com.rensavan.feature.share.social.XhsShareAdapter
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.FileSystem
import okio.Path.Companion.toPath
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Each call returns a new `Module`, but the `single` definitions inside it still give one instance
 * per Koin application that loads it.
 */
fun featurePlatformModule(): Module =
    module {
        // 登录页视频文件
        single<LoginVideoFiles> { AndroidLoginVideoFiles(get<Context>()) }
        // 当前运动会话本地缓存；Okio 实现落在 filesDir/workout-session
        single<WorkoutSessionFiles> {
            // The cache directory is `filesDir/workout-session` as an absolute okio `Path`, and
            // `FileSystem.SYSTEM` makes it real disk storage.
            OkioWorkoutSessionFiles(
                fs = FileSystem.SYSTEM,
                dir = File(get<Context>().filesDir, "workout-session").absolutePath.toPath(),
            )
        }
        // 持有当前前台 Activity，供需要 Activity 的 SDK 使用
        single<ActivityHolder> { ActivityHolder() }
        // Gets the same `ActivityHolder` singleton as the launchers below, so whatever Activity it
        // holds is shared by all of them.
        single<OperatorAuth> { AliyunOperatorAuth(get<ActivityHolder>(), get<SbLog>()) }
        single<AlipayPayLauncher> { AndroidAlipayPayLauncher(get<ActivityHolder>()) }
        // 实人核验 SDK 启动器
        single<RealPersonSdkLauncher> {
            AndroidRealPersonSdkLauncher(
                get<Context>(),
                get<ActivityHolder>(),
                get<SbLog>(),
            )
        }
        // 地点搜索
        single<GeoSearch> { AndroidGeoSearch(get<Context>()) }
        // 社交分享
        single<SocialShare> {
            AndroidSocialShare(
                get<Context>(),
                get<ActivityHolder>(),
                get<SocialShareKeys>(),
                get<XhsShareAdapter>(),
            )
        }
        // 推送：appKey/appSecret/vendorKeys 经命名限定符注入
        single<PushService> {
            // The three untyped `get(named(...))` calls take their types from the constructor's
            // parameters. If no definition with that name and type exists, Koin throws when
            // `PushService` is first resolved, not when this module loads.
            AliyunPushService(
                get<Context>(),
                get(named("pushAppKey")),
                get(named("pushAppSecret")),
                get(named("pushVendorKeys")),
                get<SbLog>(),
            )
        }
        // 本地通知
        single<LocalNotifier> { AndroidLocalNotifier(get<Context>(), get<ActivityHolder>()) }
        // 上传 STS 接口：Retrofit，OkHttp 拦截器在已登录时附加 Bearer token
        single<UploadStsApi> {
            // The holder is captured once, but `state.value` is read on every request, so a login
            // or logout later takes effect without rebuilding the client.
            val holder = get<AuthStateHolder>()
            val authedOkHttp =
                OkHttpClient
                    .Builder()
                    .addInterceptor { chain ->
                        val token = (holder.state.value as? AuthState.Authenticated)?.accessToken
                        // A token is attached only in the `Authenticated` state with a non-null
                        // `accessToken`. Any other state sends the request unchanged. `header()`
                        // replaces any `Authorization` header already on the request.
                        val req =
                            if (token != null) {
                                chain
                                    .request()
                                    .newBuilder()
                                    .header("Authorization", "Bearer $token")
                                    .build()
                            } else {
                                chain.request()
                            }
                        chain.proceed(req)
                    }.build()

            // 按 ApiEnvelope<T> 解码响应体，只返回其中的 data
            val envelopeFactory =
                object : Converter.Factory() {
                    // Retrofit asks this factory for every response type `T` and always gets a
                    // non-null converter. Because this factory is added first, the kotlinx factory
                    // added after it is never used for response bodies, only for request bodies.
                    override fun responseBodyConverter(
                        type: Type,
                        annotations: Array<Annotation>,
                        retrofit: Retrofit,
                    ): Converter<ResponseBody, *>? {
                        // Builds `ApiEnvelope<T>` from the declared return type. For example, a
                        // method returning `Foo` is decoded as `ApiEnvelope<Foo>`.
                        val envelopeT =
                            object : ParameterizedType {
                                override fun getActualTypeArguments(): Array<Type> = arrayOf(type)

                                override fun getRawType(): Type = ApiEnvelope::class.java

                                override fun getOwnerType(): Type? = null
                            }
                        // The serializer is looked up once, when Retrofit creates the converter
                        // for a service method. It throws if `ApiEnvelope<T>` has no kotlinx
                        // serializer.
                        val loader =
                            SbJson.instance.serializersModule
                                .serializer(envelopeT)
                        // Reads the whole body into a string before decoding. Only `data` is
                        // returned; no other envelope field is checked here.
                        return Converter<ResponseBody, Any?> { body ->
                            val raw = body.string()
                            // 空响应体直接返回 null
                            if (raw.isBlank()) {
                                // A body that is empty or only whitespace gives a null result
                                // instead of a decode error.
                                null
                            } else {
                                (
                                    SbJson.instance
                                        .decodeFromString(loader, raw) as ApiEnvelope<*>
                                ).data
                            }
                        }
                    }
                }

            // `baseUrl` is read once, when this singleton is created. Retrofit rejects a base URL
            // whose path does not end in `/`.
            Retrofit
                .Builder()
                .baseUrl(get<SbNetworkConfig>().baseUrl)
                .client(authedOkHttp)
                .addConverterFactory(envelopeFactory)
                .addConverterFactory(SbJson.instance.asConverterFactory("application/json".toMediaType()))
                .build()
                .create(UploadStsApi::class.java)
        }
        // `UploadManager` gets the `UploadStsApi` built above, so its STS calls carry the bearer
        // token and return the unwrapped `data`.
        single<UploadManager> { UploadManager(get<Context>(), get<UploadStsApi>()) }
        // 平台定位管理，构造只需 Context
        single<LocationManager> { LocationManager(get<Context>()) }
        // 平台位置源，基于 LocationManager
        single<LocationProvider> { AndroidLocationProvider(get<LocationManager>()) }
        // 跑线轨迹记录
        single<RouteTracker> { AndroidRouteTracker(get<Context>()) }
        // 跑线本地反馈：语音播报与振动
        single<Speaker> { AndroidSpeaker(get<Context>()) }
        // The feature's own `Vibrator` interface (not `android.os.Vibrator`) is bound here,
        // alongside `Speaker`, for route-tracking feedback.
        single<Vibrator> { AndroidVibrator(get<Context>()) }
    }
