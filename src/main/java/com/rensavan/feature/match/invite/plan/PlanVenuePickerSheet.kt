/*
 * Shows a bottom sheet where the user picks a venue from one of two tabs. Each tab has its own
 * loading, feature-off and empty flags, and a `when` block picks which state to show. Paid,
 * upcoming orders load once when the sheet enters composition. Nearby venues load only the first
 * time the second tab is selected. A choice leaves through `onPick`, passed down to the row
 * composables, and the order rows also get the sheet's coroutine scope and the venue repository.
 */
package com.rensavan.feature.match.invite.plan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.venue.api.dto.VenueDto
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto
import com.rensavan.feature.venue.booking.data.VenueBookingRepository
import com.rensavan.feature.venue.data.VenueRepository
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.koinInject
import kotlin.text.padStart

/**
 * Search radius in metres passed to `listNearby`, which is 30 km.
 */
private const val NEARBY_RADIUS_M = 30_000

/**
 * 约球场馆选择底部弹窗。
 *
 * 两个来源：「我的预订」= 未过期的已付款场馆预订（[VenueOrderDto]）；
 * 「附近场馆」= 当前定位半径内的场馆列表。选中后通过 [onPick] 传出 [PlanVenueSel]。
 * [onClear] 非空时额外显示「不选场馆」一项。
 */
@Composable
fun PlanVenuePickerSheet(
    onDismiss: () -> Unit,
    onPick: (PlanVenueSel) -> Unit,
    onClear: (() -> Unit)? = null,
    bookingRepo: VenueBookingRepository = koinInject(),
    venueRepo: VenueRepository = koinInject(),
    locationProvider: LocationProvider = koinInject(),
) {
    // Besides choosing what is shown, this index is the key of the nearby-venues effect, so
    // changing tabs restarts that effect.
    var tab by remember { mutableStateOf(0) } // 0=我的预订 1=附近场馆

    // ---- 我的预订（未过期已付款）----
    var ordersLoading by remember { mutableStateOf(true) }
    // True only when the failure is an `SbErrorException` with code `FEATURE_DISABLED`. Any other
    // failure leaves `orders` empty, so the "no paid bookings" message is shown.
    var ordersFeatureOff by remember { mutableStateOf(false) }
    var orders by remember { mutableStateOf<List<VenueOrderDto>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // Keyed on `Unit`, so it runs once per entry into composition, whichever tab is open.
    LaunchedEffect(Unit) {
        bookingRepo.myOrders().onSuccess { all ->
            val now = epochMillis()
            orders = all
                .filter { it.status == "PAID" && it.startAtMillis > now }
            ordersFeatureOff = false
        }.onFailure { e ->
            ordersFeatureOff = (e as? SbErrorException)?.error?.code == "FEATURE_DISABLED"
        }
        // Cleared after both the success and the failure branch, so either outcome stops the
        // spinner.
        ordersLoading = false
    }

    // ---- 附近场馆（首次切到该 tab 才取定位）----
    var nearbyRequested by remember { mutableStateOf(false) }
    // Starts true so the second tab shows a spinner until its first fetch settles.
    var nearbyLoading by remember { mutableStateOf(true) }
    var nearbyFeatureOff by remember { mutableStateOf(false) }
    var noLocation by remember { mutableStateOf(false) }
    var venues by remember { mutableStateOf<List<VenueDto>>(emptyList()) }
    LaunchedEffect(tab) {
        // The guard flag is set before any suspending call, so switching away and back does not
        // start a second location or venue request.
        if (tab == 1 && !nearbyRequested) {
            nearbyRequested = true
            // A failed location lookup is treated the same as no location. Both show the "enable
            // location" message and skip the venue request.
            val latLng = locationProvider.getCurrentLatLng().getOrNull()
            if (latLng == null) {
                noLocation = true; nearbyLoading = false
                return@LaunchedEffect
            }
            venueRepo.listNearby(latLng.lat, latLng.lng, NEARBY_RADIUS_M)
                .onSuccess { venues = it; nearbyFeatureOff = false }
                .onFailure {
                    // Like the orders branch, an error other than `FEATURE_DISABLED` leaves
                    // `venues` empty and falls through to the "no nearby venues" message.
                    nearbyFeatureOff = (it as? SbErrorException)?.error?.code == "FEATURE_DISABLED"
                }
            nearbyLoading = false
        }
    }

    SbBottomSheet(onDismiss = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(SbSpacingGenerated.lg),
        ) {
            Text(
                "选择场馆",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Neutral.ink,
            )
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            SbSegmentedControl(
                options = listOf("我的预订", "附近场馆"),
                selectedIndex = tab,
                onSelect = { tab = it },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            // The clear row appears above the list on both tabs, and only when the caller supplies
            // `onClear`.
            if (onClear != null) {
                Text(
                    "不选场馆",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClear)
                        .padding(vertical = SbSpacingGenerated.md),
                )
                HorizontalDivider(color = SbColors.Neutral.divider)
            }

            if (tab == 0) {
                // Branch order matters: loading wins first, then feature-off, then empty, so an
                // empty list is only reported once loading has finished without that error.
                when {
                    ordersLoading -> LoadingBox()
                    ordersFeatureOff -> SbEmptyState("场馆功能即将开放")
                    orders.isEmpty() -> SbEmptyState("暂无可选的已付款预订")
                    else -> LazyColumn(
                        Modifier
                            .fillMaxWidth()
                            .height(360.dp),
                    ) {
                        // Rows are keyed by order id so each row keeps its state when the list
                        // changes. Compose requires these keys to be unique within the list.
                        items(orders, key = { it.id }) { o ->
                            PlanVenueOrderItem(
                                o = o,
                                scope = scope,
                                venueRepository = venueRepo,
                                onPick = onPick,
                            )
                        }
                    }
                }
            } else {
                when {
                    nearbyLoading -> LoadingBox()
                    // Checked before feature-off, because with no location the venue request never
                    // runs and `nearbyFeatureOff` stays false.
                    noLocation -> SbEmptyState("开启定位后可选择附近场馆")
                    nearbyFeatureOff -> SbEmptyState("场馆功能即将开放")
                    venues.isEmpty() -> SbEmptyState("附近暂无场馆")
                    else -> LazyColumn(
                        Modifier
                            .fillMaxWidth()
                            .height(360.dp),
                    ) {
                        items(venues, key = { it.id }) { v ->
                            PlanVenueItem(v, onPick = onPick)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun LoadingBox() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(SbSpacingGenerated.xxl),
        contentAlignment = Alignment.Center,
    ) { CircularProgressIndicator(color = SbColors.Brand.primary) }
}

/** 场次起止格式化为「已订场次 6月12日 14:00-16:00」。 */
internal fun formatOrderSlotLabel(startMs: Long, endMs: Long): String {
    // Both instants are converted in the device's current zone. For example, 14:00 to 16:00 local
    // on June 12 gives "已订场次 6月12日 14:00-16:00". Only the start's month and day are printed, so a
    // slot past midnight shows its start date.
    val tz = TimeZone.currentSystemDefault()
    val s = Instant.fromEpochMilliseconds(startMs).toLocalDateTime(tz)
    val e = Instant.fromEpochMilliseconds(endMs).toLocalDateTime(tz)
    // Hours and minutes are left-padded to two digits, so 9:05 prints as "09:05".
    val sh = s.hour.toString().padStart(2, '0'); val sm = s.minute.toString().padStart(2, '0')
    val eh = e.hour.toString().padStart(2, '0'); val em = e.minute.toString().padStart(2, '0')
    return "已订场次 ${s.monthNumber}月${s.dayOfMonth}日 $sh:$sm-$eh:$em"
}
