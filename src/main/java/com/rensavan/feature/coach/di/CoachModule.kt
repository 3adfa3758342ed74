/*
 * Registers the coach feature's Koin bindings, with remotes and repositories as singletons and
 * screen view models as factories. Each get() is resolved by type when an instance is built, so
 * the order of these definitions does not matter.
 */
package com.rensavan.feature.coach.di

import androidx.lifecycle.SavedStateHandle
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.coach.api.CoachRemote
import com.rensavan.feature.coach.apply.CoachApplyViewModel
import com.rensavan.feature.coach.booking.api.CoachBookingRemote
import com.rensavan.feature.coach.booking.data.CoachBookingRepository
import com.rensavan.feature.coach.booking.order.BookingOrderViewModel
import com.rensavan.feature.coach.booking.order.MyCoachOrdersViewModel
import com.rensavan.feature.coach.booking.request.CoachRequestInboxViewModel
import com.rensavan.feature.coach.booking.request.RequestCustomViewModel
import com.rensavan.feature.coach.booking.schedule.CoachScheduleViewModel
import com.rensavan.feature.coach.data.CoachRepository
import com.rensavan.feature.coach.detail.CoachDetailViewModel
import com.rensavan.feature.coach.list.CoachListViewModel
import com.rensavan.feature.coach.review.CoachReviewViewModel
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.PrepayParamsStore
import com.rensavan.feature.profile.seller.earnings.CoachEarningsViewModel
import com.rensavan.feature.safety.location.LocationProvider
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** 教练 feature DI。 */
val coachModule: Module =
    module {
        // Both remotes use the HttpClient bound under the "sbApi" qualifier. If that binding is
        // missing, creation fails on first use.
        single { CoachRemote(get(named("sbApi"))) }
        // Single, so every view model that injects it shares one repository instance.
        single { CoachRepository(get(), get()) }

        // booking
        single { CoachBookingRemote(get(named("sbApi"))) }
        single { CoachBookingRepository(get(), get()) }
        // Factory, so each request builds a new view model and no state carries over.
        factory { CoachApplyViewModel(get()) }
        factory { CoachListViewModel(get(), get()) }
        // Takes coachId from the SavedStateHandle. If the key is absent, !! throws and creation
        // fails.
        factory { CoachDetailViewModel(get(), get<SavedStateHandle>().get<String>("coachId")!!) }
        factory { CoachScheduleViewModel(get()) }
        factory { BookingOrderViewModel(get(), get(), get()) }
        factory { MyCoachOrdersViewModel(get()) }
        factory { RequestCustomViewModel(get()) }
        factory { CoachRequestInboxViewModel(get()) }
        // Same pattern, keyed by "orderId".
        factory { CoachReviewViewModel(get(), get<SavedStateHandle>().get<String>("orderId")!!) }
        factory { CoachEarningsViewModel(get()) }
    }
