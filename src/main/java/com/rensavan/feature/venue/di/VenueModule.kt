package com.rensavan.feature.venue.di

import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.PrepayParamsStore
import com.rensavan.feature.profile.seller.earnings.VenueEarningsViewModel
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.venue.account.VenueAccountSettingsViewModel
import com.rensavan.feature.venue.api.VenueRemote
import com.rensavan.feature.venue.booking.api.VenueBookingRemote
import com.rensavan.feature.venue.booking.data.VenueBookingRepository
import com.rensavan.feature.venue.booking.grid.VenueGridViewModel
import com.rensavan.feature.venue.booking.order.MyVenueOrdersViewModel
import com.rensavan.feature.venue.booking.order.VenueBookingViewModel
import com.rensavan.feature.venue.data.VenueRepository
import com.rensavan.feature.venue.detail.VenueDetailViewModel
import com.rensavan.feature.venue.dynamic.api.VenueDynamicRemote
import com.rensavan.feature.venue.dynamic.compose.VenueDynamicComposeViewModel
import com.rensavan.feature.venue.dynamic.data.VenueDynamicRepository
import com.rensavan.feature.venue.list.VenueListViewModel
import com.rensavan.feature.venue.manage.MyVenuesViewModel
import com.rensavan.feature.venue.manage.VenueComposeViewModel
import com.rensavan.feature.venue.operate.VenueHomeViewModel
import com.rensavan.feature.venue.operate.VenueOperateRemote
import com.rensavan.feature.venue.operate.VenueOperateRepository
import com.rensavan.feature.venue.operate.courts.VenueCourtManageViewModel
import com.rensavan.feature.venue.operate.grid.VenueGridManageViewModel
import com.rensavan.feature.venue.operate.orders.VenueOwnerOrderDetailViewModel
import com.rensavan.feature.venue.operate.orders.VenueOwnerOrdersViewModel
import com.rensavan.feature.venue.operate.pricing.VenuePriceRuleViewModel
import com.rensavan.feature.venue.operate.scan.QrScanSource
import io.ktor.client.HttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin module for the venue feature. Each Remote takes the HttpClient registered under the
 * qualifier "sbApi", and each Repository wraps its Remote. ViewModels then ask for Repositories by
 * type. Each get runs only when its definition is first requested, so the order of definitions
 * inside this block does not matter.
 */
val venueModule = module {
    // ---- 场馆数据 ----
    single { VenueRemote(get<HttpClient>(named("sbApi"))) }
    // A single definition yields one instance per Koin container. Every ViewModel below that asks
    // for VenueRepository shares this object and any state it keeps.
    single { VenueRepository(get<VenueRemote>(), get<ErrorEventBus>()) }

    // ---- 经营侧 · 场馆主 ----
    single { VenueOperateRemote(get<HttpClient>(named("sbApi"))) }
    // This is the only repository here built without ErrorEventBus.
    single { VenueOperateRepository(get<VenueOperateRemote>()) }

    // ---- 订场链路 ----
    single { VenueBookingRemote(get<HttpClient>(named("sbApi"))) }
    // This one instance is shared by the grid, booking, order and owner-management ViewModels
    // below.
    single { VenueBookingRepository(get<VenueBookingRemote>(), get<ErrorEventBus>()) }

    // Unlike the single definitions, a viewModel definition creates a new instance for each
    // ViewModelStoreOwner that requests it.
    viewModel {
        VenueHomeViewModel(
            get<VenueRepository>(),
            get<VenueBookingRepository>(),
            get<VenueOperateRepository>()
        )
    }
    viewModel {
        // LocationProvider, GuestRemote, AuthStateHolder and GuestFeatureGate are looked up by
        // type when this ViewModel is created. If no loaded module defines one, Koin throws at
        // that moment rather than at startup.
        VenueListViewModel(
            get<VenueRepository>(),
            get<LocationProvider>(),
            get<GuestRemote>(),
            get<AuthStateHolder>(),
            get<GuestFeatureGate>()
        )
    }
    viewModel {
        // VenueDynamicRepository is declared further down. This works because get is evaluated at
        // creation time, not when the module is built.
        VenueDetailViewModel(
            get<VenueRepository>(),
            get<VenueDynamicRepository>(),
            get<GuestRemote>(),
            get<AuthStateHolder>(),
            get<GuestFeatureGate>()
        )
    }

    // 经营侧页
    viewModel { MyVenuesViewModel(get<VenueRepository>()) }
    viewModel { VenueComposeViewModel(get<VenueRepository>()) }
    // The grid screen takes PrepayParamsStore from the payment package alongside the booking
    // repository.
    viewModel { VenueGridViewModel(get<VenueBookingRepository>(), get<PrepayParamsStore>()) }
    // 下单 ViewModel + 我的订单 / 场馆主订单 ViewModel
    viewModel { VenueBookingViewModel(get<VenueBookingRepository>(), get<AlipayPayLauncher>()) }
    viewModel { MyVenueOrdersViewModel(get<VenueBookingRepository>()) }
    viewModel { VenueOwnerOrdersViewModel(get<VenueBookingRepository>()) }
    // All three order ViewModels read through the same shared VenueBookingRepository instance, on
    // both the user side and the owner side.
    viewModel { VenueOwnerOrderDetailViewModel(get<VenueBookingRepository>()) }
    // 扫码核销的码源（相机的替身，见 QrScanner.kt）
    single { QrScanSource() }

    // ---- 场馆动态 ----
    single { VenueDynamicRemote(get<HttpClient>(named("sbApi"))) }
    // The dynamic repository follows the same pattern as VenueRepository: its Remote uses the
    // "sbApi" client, and it also receives ErrorEventBus.
    single { VenueDynamicRepository(get<VenueDynamicRemote>(), get<ErrorEventBus>()) }
    // The compose screen depends only on the dynamic repository, not on VenueRepository.
    viewModel { VenueDynamicComposeViewModel(get<VenueDynamicRepository>()) }

    // ---- 场馆端帐户设置 ----
    viewModel { VenueAccountSettingsViewModel(get<VenueRepository>(), get<AuthRepository>()) }

    // ---- 场馆端收益钱包 ----
    viewModel { VenueEarningsViewModel(get<VenueOperateRepository>()) }

    // ---- 场馆主管理页（场地 / 定价 / 网格）----
    viewModel { VenueCourtManageViewModel(get<VenueBookingRepository>()) }
    viewModel { VenuePriceRuleViewModel(get<VenueBookingRepository>()) }
    // Court, pricing and grid management all go through VenueBookingRepository rather than
    // VenueOperateRepository.
    viewModel { VenueGridManageViewModel(get<VenueBookingRepository>()) }
}
