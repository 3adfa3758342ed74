/*
 * Registers with Koin how each activity-feature ViewModel is built. Constructor dependencies come
 * from get(), resolved by type from other loaded modules. Route values arrive in one of two ways:
 * read from the SavedStateHandle that Koin supplies, or passed by the caller as injection
 * parameters. Entries with a destructured lambda need the caller to supply those parameters in the
 * declared order.
 */
package com.rensavan.feature.activity.di

import androidx.lifecycle.SavedStateHandle
import com.rensavan.feature.activity.chat.ActivityChatViewModel
import com.rensavan.feature.activity.checkin.ActivityCheckinViewModel
import com.rensavan.feature.activity.compose.ActivityComposeViewModel
import com.rensavan.feature.activity.compose.RoutePickerViewModel
import com.rensavan.feature.activity.detail.ActivityDetailViewModel
import com.rensavan.feature.activity.leader.LeaderApplyViewModel
import com.rensavan.feature.activity.list.ActivityListViewModel
import com.rensavan.feature.activity.mine.MyActivitiesViewModel
import com.rensavan.feature.activity.paid.cancel.CancelSignupViewModel
import com.rensavan.feature.activity.paid.cancelactivity.CancelActivityViewModel
import com.rensavan.feature.activity.paid.income.ActivityIncomeViewModel
import com.rensavan.feature.activity.paid.manage.SignupManageViewModel
import com.rensavan.feature.activity.paid.order.ActivityOrderDetailViewModel
import com.rensavan.feature.activity.paid.payout.PayoutBindViewModel
import com.rensavan.feature.activity.paid.result.ActivityPaidResultViewModel
import com.rensavan.feature.activity.review.ActivityReviewViewModel
import com.rensavan.feature.activity.signup.ActivitySignupViewModel
import com.rensavan.feature.profile.data.ProfileRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Koin ViewModel 模块。 */
val activityViewModelModule = module {
    viewModel { ActivityListViewModel(get(), get(), get(), get()) }
    viewModel { MyActivitiesViewModel(get()) }
    // The activityId is read from the saved state rather than passed in, so `!!` throws a
    // NullPointerException when the navigation arguments hold no "activityId" key.
    viewModel { ActivityDetailViewModel(get(), get<SavedStateHandle>().get<String>("activityId")!!, get(), get(), get()) }
    // The parameter is optional: getOrNull yields null when the caller passes no String. This lets
    // the same entry serve both a fresh compose screen and one given an existing id.
    viewModel { params -> ActivityComposeViewModel(get(), get(), get(), params.getOrNull<String>()) }
    viewModel { RoutePickerViewModel(get()) }
    viewModel { ActivityChatViewModel(get(), get<SavedStateHandle>().get<String>("activityId")!!, get(), get(), get()) }
    // Destructuring takes the first injection parameter, so the caller must pass activityId via
    // parametersOf.
    viewModel { (activityId: String) -> ActivitySignupViewModel(get(), get(), activityId, get(), get(), get()) }
    // The nickname is fetched through a lambda each time the ViewModel calls it, not at
    // construction. It gives null when me() yields no value or the profile has no nickname.
    viewModel { (activityId: String) -> ActivityPaidResultViewModel(get(), activityId, { get<ProfileRepository>().me().getOrNull()?.nickname }) }
    viewModel { (activityId: String) -> ActivityCheckinViewModel(get(), get(), activityId) }
    viewModel { LeaderApplyViewModel(get()) }
    // 取消报名（带路由参数装配）。
    viewModel { (activityId: String) -> CancelSignupViewModel(get(), activityId) }
    // 参与者订单详情。
    viewModel { (signupId: String) -> ActivityOrderDetailViewModel(get(), signupId) }
    viewModel { PayoutBindViewModel(get()) }
    viewModel { (activityId: String) -> SignupManageViewModel(get(), get(), activityId) }
    viewModel { (activityId: String) -> ActivityIncomeViewModel(get(), activityId, get()) }
    // 取消活动（需路由参数）。
    viewModel { (activityId: String, capacity: Int) -> CancelActivityViewModel(get(), activityId, capacity) }
    // 活动结束评价（路由 activityId）。
    viewModel { (activityId: String) -> ActivityReviewViewModel(get(), activityId) }
}
