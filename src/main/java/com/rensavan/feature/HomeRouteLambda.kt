/*
 * Builds the home screen's callbacks and renders HomeScreen with them. Each composition resolves a
 * RouteRecordViewModel from the current Koin scope. Each action then becomes a remembered lambda,
 * rebuilt only when the guest flag, login prompt, navigator, view model or banner runner it reads
 * changes. Most actions navigate to a fixed or id-based route. Actions that need an account show
 * the login prompt instead when the user is a guest, and do not navigate.
 */
package com.rensavan.feature

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.navigation.NavHostController

import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.guest.ui.GuestLoginPromptState
import com.rensavan.feature.match.matchFilterRoute
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.route.openFinishFromRecovery
import com.rensavan.feature.route.track.GpsSavePayload
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.shell.home.HomeScreen
import com.rensavan.feature.shell.home.banner.BannerSlide
import com.rensavan.feature.shell.home.banner.BannerTargetDto

import org.koin.compose.currentKoinScope
import org.koin.core.parameter.ParametersHolder

internal class HomeRouteLambda(
    private val isGuest: Boolean,
    private val loginPrompt: GuestLoginPromptState,
    private val nav: NavHostController,
    private val bannerRunner: (BannerTargetDto, String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        val scope = currentKoinScope()
        // The state starts as null and is set to null again on every composition, so the provider
        // given to Koin yields an empty parameter holder.
        val currentParams = rememberUpdatedState<(() -> ParametersHolder)?>(
            null,
        )
        // The view model is looked up once per Koin scope, with no qualifier; a new scope triggers
        // a fresh lookup.
        val routeViewModel = remember(scope) {
            scope.get<RouteRecordViewModel>(
                null,
                CurrentParamsProvider(
                    currentParams,
                ),
            )
        }
        // Branch order decides the result. With openDirect true, buddy and team fall through to
        // the last branch, so kind "team" goes to shell/coming/team. Coach and venue ignore
        // openDirect, and only buddy and coach check for guests.
        val openMatchDestination: (String, Boolean) -> Unit = remember(isGuest, loginPrompt, nav) {
            { kind: String, openDirect: Boolean ->
                // "buddy" and "team" only take their own routes when not opened directly
                when {
                    !openDirect && kind == "buddy" -> {
                        if (!isGuest) {
                            nav.navigateSafely(
                                "match/filter",
                            )
                        } else {
                            loginPrompt.show()
                        }
                    }

                    !openDirect && kind == "team" -> nav.navigateSafely(
                        "activities/list",
                    )

                    // A guest tapping the coach card sees the login prompt and stays on the home
                    // screen.
                    kind == "coach" -> {
                        if (!isGuest) {
                            nav.navigateSafely(
                                "coaches/list",
                            )
                        } else {
                            loginPrompt.show()
                        }
                    }

                    // Venue shares its route with openVenueTab. Any other kind is appended to
                    // shell/coming, so "golf" gives shell/coming/golf, and an empty kind gives a
                    // trailing slash.
                    kind == "venue" -> nav.navigateSafely("venues")
                    else -> nav.navigateSafely(
                        "shell/coming/$kind",
                    )
                }
            }
        }
        // The verification entry is gated, so guests only see the login prompt.
        val openKycEntry: () -> Unit = remember(isGuest, loginPrompt, nav) {
            {
                if (!isGuest) {
                    nav.navigateSafely(
                        "kyc/verify",
                    )
                } else {
                    loginPrompt.show()
                }
            }
        }
        // The id is interpolated straight into the path: id r42 gives routes/r42/detail. Since no
        // guest check is made, nav is the only key.
        val openRouteDetail: (String) -> Unit = remember(nav) {
            { routeId: String ->
                nav.navigateSafely(
                    "routes/$routeId/detail",
                )
            }
        }
        val openFeaturedRouteList: () -> Unit = remember(nav) {
            {
                nav.navigateSafely(
                    "routes/featured",
                )
            }
        }
        // This goes to the same route as a non-direct buddy card, with the same guest gate.
        val openSchedule: () -> Unit = remember(isGuest, loginPrompt, nav) {
            {
                if (!isGuest) {
                    nav.navigateSafely(
                        "match/filter",
                    )
                } else {
                    loginPrompt.show()
                }
            }
        }
        // The destination comes from matchFilterRoute for the chosen category; guests get the
        // prompt instead.
        val openSportPage: (SportCategory) -> Unit = remember(isGuest, loginPrompt, nav) {
            { sportCategory: SportCategory ->
                if (!isGuest) {
                    nav.navigateSafely(
                        matchFilterRoute(category = sportCategory),
                    )
                } else {
                    loginPrompt.show()
                }
            }
        }
        // The group list is open to guests as well, so nav is the only key.
        val openGroupList: () -> Unit = remember(nav) {
            {
                nav.navigateSafely(
                    "groups/list",
                )
            }
        }
        val openVenueTab: () -> Unit = remember(nav) {
            { nav.navigateSafely("venues") }
        }
        // For example, venue id v7 gives venues/detail/v7.
        val openVenueDetail: (String) -> Unit = remember(nav) {
            { venueId: String ->
                nav.navigateSafely(
                    "venues/detail/$venueId",
                )
            }
        }
        // Guests cannot open the record composer; they see the login prompt.
        val openComposeRecord: () -> Unit = remember(isGuest, loginPrompt, nav) {
            {
                if (!isGuest) {
                    nav.navigateSafely(
                        "profile/records/compose/new",
                    )
                } else {
                    loginPrompt.show()
                }
            }
        }
        // This is reachable by guests; user id u1 gives profile/view/u1.
        val openProfileView: (String) -> Unit = remember(nav) {
            { userId: String ->
                nav.navigateSafely(
                    "profile/view/$userId",
                )
            }
        }
        val openSearch: () -> Unit = remember(isGuest, loginPrompt, nav) {
            {
                if (!isGuest) nav.navigateSafely("search/index")
                else loginPrompt.show()
            }
        }
        // A null overlay title is passed as an empty string, so bannerRunner never gets null for
        // the title.
        val openBannerTarget = remember(bannerRunner) {
            { slide:
              BannerSlide,
              ->
                bannerRunner(
                    slide.target,
                    slide.overlayTitle.orEmpty(),
                )
            }
        }
        // The view model is a key, so a changed scope's instance is captured. clearTargetIfIdle
        // runs before navigating to routes/record, and guests trigger neither step.
        val openStartRecording: () -> Unit = remember(isGuest, loginPrompt, routeViewModel, nav) {
            {
                if (!isGuest) {
                    routeViewModel.clearTargetIfIdle()
                    nav.navigateSafely("routes/record")
                } else {
                    loginPrompt.show()
                }
            }
        }
        // The recovered GPS payload is handed to openFinishFromRecovery on the navigator, with no
        // guest check.
        val continueTripRecovery = remember(nav) {
            { payload:
              GpsSavePayload,
              ->
                nav.openFinishFromRecovery(payload)
            }
        }
        // Every callback is a remembered instance, so HomeScreen gets the same lambdas across
        // recompositions while their keys stay unchanged.
        HomeScreen(
            onCardClick = openMatchDestination,
            onGoKyc = openKycEntry,
            onRouteClick = openRouteDetail,
            onMoreRoutes = openFeaturedRouteList,
            onOpenMatch = openSchedule,
            onOpenMatchCategory = openSportPage,
            onOpenGroups = openGroupList,
            onOpenVenues = openVenueTab,
            onOpenVenue = openVenueDetail,
            onPublishDynamic = openComposeRecord,
            onOpenProfile = openProfileView,
            onOpenSearch = openSearch,
            onBannerClick = openBannerTarget,
            onStartWorkout = openStartRecording,
            onSaveRecord = continueTripRecovery,
        )
    }
}
