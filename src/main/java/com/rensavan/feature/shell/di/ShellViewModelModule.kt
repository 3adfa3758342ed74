/*
 * Registers the Koin bindings for the shell screens: a shared HomeCityStore and factories for four
 * view models. Each factory resolves its collaborators by type from the combined Koin graph every
 * time it is injected, so each screen gets a new view model while the city store stays shared.
 * HomeViewModel gets AuthRepository's profileCity property, read when the view model is built.
 * SplashViewModel gets a new IO-backed coroutine scope for each instance.
 */
package com.rensavan.feature.shell.di

import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.data.mode.AppModeStore
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.config.data.AppConfigRepository
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestSession
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.shell.home.HomeCardsRepository
import com.rensavan.feature.shell.home.HomeViewModel
import com.rensavan.feature.shell.home.banner.BannerEventReporter
import com.rensavan.feature.shell.home.banner.HomeBannerRepository
import com.rensavan.feature.shell.home.banner.HomeBannerViewModel
import com.rensavan.feature.shell.home.city.HomeCityStore
import com.rensavan.feature.shell.home.city.HomeCityStoreImpl
import com.rensavan.feature.shell.home.workout.HomeWorkoutCardViewModel
import com.rensavan.feature.shell.home.workout.WorkoutSummaryRemote
import com.rensavan.feature.shell.splash.SplashViewModel
import com.rensavan.feature.square.data.SquareRepository
import com.rensavan.feature.theme.data.ThemeRepository
import com.rensavan.feature.upgrade.UpgradeChecker
import com.rensavan.feature.venue.api.VenueRemote
import com.rensavan.feature.venue.operate.VenueOperateRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * `:feature:shell` 内部注册的 Screen 级 VM / Store。
 *
 *  - [HomeCityStore]：DataStore 包装（[HomeCityStoreImpl]），单例。
 *  - [HomeViewModel]：手搓构造，依赖 Home repo + [RouteRepository] / [SquareRepository] + [VenueRemote] / [GuestRemote]
 *    + [LocationProvider] + [AuthStateHolder] + [GuestFeatureGate] + [HomeCityStore]
 *    + [AuthRepository] 提供的资料城市。
 *  - [SplashViewModel]：构造要 [AuthStateHolder] + [AuthRepository] + [ThemeRepository]
 *    + 基于 IO 调度器的 [CoroutineScope]（SupervisorJob）+ [AppModeStore] + [VenueOperateRepository]
 *    + [AppConfigRepository] + [UpgradeChecker] + [GuestSession]。
 *  - [HomeBannerViewModel] / [HomeWorkoutCardViewModel]：首页 banner 与今日战绩卡。
 *
 * 这些依赖大多定义在其他模块，由聚合后的 Koin 统一解析。
 */
val shellViewModelModule: Module = module {
    // Bound as a single, so every HomeViewModel instance reads and writes the same city store. The
    // dataStore argument is resolved by type alone, without a qualifier.
    single<HomeCityStore> { HomeCityStoreImpl(dataStore = get()) }
    // A factory, so every injection builds a new HomeViewModel. profileCity is taken from
    // whichever AuthRepository the graph supplies at that moment and is passed on as a property,
    // not as the repository itself.
    factory {
        HomeViewModel(
            repository = get<HomeCardsRepository>(),
            routeRepository = get<RouteRepository>(),
            squareRepository = get<SquareRepository>(),
            venueRemote = get<VenueRemote>(),
            locationProvider = get<LocationProvider>(),
            guestRemote = get<GuestRemote>(),
            authStateHolder = get<AuthStateHolder>(),
            guestFeatureGate = get<GuestFeatureGate>(),
            homeCityStore = get<HomeCityStore>(),
            profileCity = get<AuthRepository>().profileCity,
        )
    }
    // The scope is created inside the factory lambda, so each SplashViewModel gets its own scope.
    // Because of SupervisorJob, one failed child coroutine does not cancel the others. Nothing in
    // this module cancels the scope.
    factory {
        SplashViewModel(
            authStateHolder = get<AuthStateHolder>(),
            authRepository = get<AuthRepository>(),
            themeRepository = get<ThemeRepository>(),
            syncScope = CoroutineScope(SupervisorJob() + get<AppDispatchers>().io),
            appModeStore = get<AppModeStore>(),
            venueOperateRepository = get<VenueOperateRepository>(),
            appConfigRepository = get<AppConfigRepository>(),
            upgradeChecker = get<UpgradeChecker>(),
            guestSession = get<GuestSession>(),
        )
    }
    // 首页轮播 banner。clientOs 取 `named("clientOs")` 注册的值并转为大写；
    // TokenStore 供 banner 拉图时读取会话信息。
    factory {
        // uppercase() is Kotlin's locale-invariant conversion, so a registered value of "android"
        // is passed as "ANDROID". If no String is bound under the clientOs qualifier, resolution
        // fails when the view model is built.
        HomeBannerViewModel(
            repo = get<HomeBannerRepository>(),
            reporter = get<BannerEventReporter>(),
            platform = get<String>(named("clientOs")).uppercase(),
            tokenStore = get<TokenStore>(),
        )
    }
    // 首页今日战绩卡，数据来自 WorkoutSummaryRemote。
    factory { HomeWorkoutCardViewModel(remote = get<WorkoutSummaryRemote>(), auth = get<AuthStateHolder>()) }
}
