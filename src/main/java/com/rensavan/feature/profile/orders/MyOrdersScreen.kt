/*
 * Renders the orders page: a top bar with a back action, a three-option segmented control, and
 * below it the order list for the chosen tab. The selected index comes from MyOrdersViewModel's
 * StateFlow. Tapping a segment calls selectTab, the new value recomposes the screen, and the when
 * block swaps in the coach, venue or activity body, each with view models supplied by Koin.
 */
package com.rensavan.feature.profile.orders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.mine.JoinedActivitiesBody
import com.rensavan.feature.activity.mine.MyActivitiesViewModel
import com.rensavan.feature.activity.paid.order.orderDetailRoute
import com.rensavan.feature.coach.booking.order.BookingOrderViewModel
import com.rensavan.feature.coach.booking.order.CoachOrdersBody
import com.rensavan.feature.coach.booking.order.MyCoachOrdersViewModel
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.venue.booking.order.MyVenueOrdersViewModel
import com.rensavan.feature.venue.booking.order.VenueOrdersBody
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MyOrdersScreen(
    navController: NavController,
    model: MyOrdersViewModel = koinViewModel(),
) {
    // collectAsState re-reads the StateFlow on each emission, so a selectTab call redraws both the
    // control highlight and the body below.
    val tab by model.selectedTab.collectAsState()
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的订单",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() }, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The label order must match the when branches below and the 0..2 range in selectTab:
            // index 0 is the coach body, 1 the venue body, 2 the activity body.
            SbSegmentedControl(
                options = listOf("私教预约", "场馆预订", "活动报名"),
                selectedIndex = tab,
                onSelect = model::selectTab,
                modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg),
            )
            // No else branch is needed in practice, since selectTab keeps the value within 0..2;
            // any other value would leave the area under the control empty.
            when (tab) {
                0 -> CoachOrdersBody(
                    navController = navController,
                    vm = koinViewModel<MyCoachOrdersViewModel>(),
                    bookingVm = koinViewModel<BookingOrderViewModel>(),
                )
                1 -> VenueOrdersBody(
                    navController = navController,
                    vm = koinViewModel<MyVenueOrdersViewModel>(),
                )
                // The second argument to onOpenDetail is ignored and only the id builds the route;
                // for example, id 42 navigates to activities/42/detail.
                2 -> JoinedActivitiesBody(
                    onOpenDetail = { id, _ -> navController.navigate("activities/$id/detail") },
                    vm = koinViewModel<MyActivitiesViewModel>(),
                )
            }
        }
    }
}
