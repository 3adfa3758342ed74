package com.rensavan.feature.search

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.shell.main.PendingMainTabStore

/**
 * Registers the search index and its per-section "more" list. The string onSearchMoreSection
 * receives becomes the {type} path segment that the second destination reads back.
 */
fun NavGraphBuilder.searchNavGraph(nav: NavController) {
    composable("search/index") {
        // Sports go into routes as SportType.name, the enum constant's declared name. A null sport
        // on onIntentBuddy leaves out the query parameter entirely rather than sending an empty
        // value.
        SearchScreen(
            onBack = { nav.popBackStackSafely() },
            onOpenProfile = { uid: String ->
                nav.navigateSafely("profile/view/$uid")
            },
            onOpenVenue = { id: String ->
                nav.navigateSafely("venues/detail/$id")
            },
            onOpenCoach = { id: String ->
                nav.navigateSafely("coaches/$id/detail")
            },
            onOpenActivity = { id: String ->
                nav.navigateSafely("activities/$id/detail")
            },
            onOpenRoute = { id: String ->
                nav.navigateSafely("routes/$id/detail")
            },
            onIntentBuddy = { sport: SportType? ->
                val route = if (sport != null) {
                    "match/filter?sport=${sport.name}"
                } else {
                    "match/filter"
                }

                nav.navigateSafely(route)
            },
            onIntentVenue = { sport: SportType ->
                nav.navigateSafely("venues?sport=${sport.name}")
            },
            onIntentActivity = { sport: SportType ->
                nav.navigateSafely(
                    "activities/list?sport=${sport.name}"
                )
            },
            onOpenMore = { type: String ->
                nav.navigateSafely("search/more/$type")
            },
            onOpenSquare = {
                // Set the pending tab, then pop back to the Main graph so it opens
                // with the requested tab selected. If Main is not on the back stack,
                // consume the pending tab so it doesn't leak into a later Main instance.
                PendingMainTabStore.request("square")
                val movedToMain = nav.popBackStack("main", inclusive = false)
                if (!movedToMain) {
                    PendingMainTabStore.consume()
                }
            }
        )
    }
    // Per-section result list for the given result type.
    composable(
        route = "search/more/{type}",
        arguments = listOf(navArgument("type") { type = NavType.StringType })
    ) { entry ->
        val typeArg = entry.arguments?.getString("type") ?: ""
        // When the "type" argument is absent, an empty string is passed instead of null, so
        // SearchMoreScreen always receives a non-null typeArg.
        SearchMoreScreen(
            type = typeArg,
            onBack = { nav.popBackStackSafely() },
            onOpenProfile = { uid -> nav.navigateSafely("profile/view/$uid") },
            onOpenVenue = { id -> nav.navigateSafely("venues/detail/$id") },
            onOpenCoach = { id -> nav.navigateSafely("coaches/$id/detail") },
            onOpenActivity = { id -> nav.navigateSafely("activities/$id/detail") },
            onOpenRoute = { id -> nav.navigateSafely("routes/$id/detail") }
        )
    }
}
