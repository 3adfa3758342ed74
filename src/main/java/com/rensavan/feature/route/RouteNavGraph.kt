/*
 * Registers the route feature's screens on a NavGraphBuilder and wires each screen's callbacks to
 * string routes on the shared NavController. When isGuest is true, composing a route or opening
 * the user's routes calls onNeedLogin instead of navigating. Recording and finishing a workout
 * pass data through SavePayloadHolder.payload. The record screen or openFinishFromRecovery sets it
 * before navigating to the finish destination. That destination reads it, falls back to
 * FinishWorkoutViewModel's ui payload, and pops back when neither has one.
 */
package com.rensavan.feature.route

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import org.koin.androidx.compose.koinViewModel
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.route.compose.RouteComposeScreen
import com.rensavan.feature.route.detail.RouteDetailScreen
import com.rensavan.feature.route.edit.RouteEditScreen
import com.rensavan.feature.route.featured.FeaturedRoutesScreen
import com.rensavan.feature.route.finish.FinishWorkoutScreen
import com.rensavan.feature.route.finish.FinishWorkoutViewModel
import com.rensavan.feature.route.list.RouteListScreen
import com.rensavan.feature.route.mine.MyRoutesScreen
import com.rensavan.feature.route.replay.ui.ReplayFullscreenScreen
import com.rensavan.feature.route.track.GpsSavePayload
import com.rensavan.feature.route.track.RouteRecordScreen
import com.rensavan.feature.route.track.SavePayloadHolder

/**
 * The query part is optional in the pattern, so a plain "routes/record" also matches this
 * destination and followRouteId is null.
 */
const val ROUTE_RECORD            = "routes/record?followRouteId={followRouteId}"

/**
 * Restablece el payload de un GPS recovery y navega a la grabación y
 * después al paso de finalizar.
 */
fun NavController.openFinishFromRecovery(payload: GpsSavePayload) {
    // The holder must be filled before navigating, because the finish destination reads it as soon
    // as it composes.
    SavePayloadHolder.payload = payload
    // Pushing the record destination first puts it under finish on the back stack, so popping
    // finish lands on recording.
    navigate("routes/record")
    navigate("routes/record/finish")
}

/**
 * isGuest is captured when the graph is built, so every guest check below uses that value rather
 * than one read at tap time.
 */
fun NavGraphBuilder.routeNavGraph(
    nav: NavController,
    isGuest: Boolean,
    onNeedLogin: () -> Unit,
) {
    composable("routes/list") {
        RouteListScreen(
            onOpenDetail = { id -> nav.navigate("routes/$id/detail") },
            onCompose = {
                if (isGuest) onNeedLogin() else nav.navigate("routes/compose")
            },
        )
    }

    composable("routes/compose") { RouteComposeScreen(navController = nav) }

    // routeId is a string argument, so for example "routes/42/detail" reaches this destination
    // with routeId "42".
    composable(
        "routes/{routeId}/detail",
        arguments = listOf(navArgument("routeId") { type = NavType.StringType }),
    ) { RouteDetailScreen(navController = nav) }

    // ── Edit own route ─────────────────────────────────────────────────
    composable(
        "routes/{routeId}/edit",
        arguments = listOf(navArgument("routeId") { type = NavType.StringType }),
    ) { RouteEditScreen(navController = nav) }

    // ── Featured: lista de rutas destacadas ────────────────────────────
    composable("routes/featured") {
        FeaturedRoutesScreen(
            onOpenDetail = { id -> nav.navigate("routes/$id/detail") },
            onOpenMine = {
                if (isGuest) onNeedLogin() else nav.navigate("routes/mine")
            },
            onBack = { nav.popBackStackSafely() },
        )
    }

    // ── Mis rutas ───────────────────────────────────────────────────────
    // Lista de rutas que el usuario ha compuesto. Tap navega al detalle.
    composable("routes/mine") {
        MyRoutesScreen(
            onOpenDetail = { id -> nav.navigate("routes/$id/detail") },
            onBack = { nav.popBackStackSafely() },
        )
    }

    // ── GPS Tracking ────────────────────────────────────────────────────
    // La ruta acepta un query `followRouteId` opcional.
    composable(
        ROUTE_RECORD,
        arguments = listOf(
            navArgument("followRouteId") {
                type = NavType.StringType
                // Nullable with a null default lets the route open without the query, which is
                // what openFinishFromRecovery does.
                nullable = true
                defaultValue = null
            },
        ),
    ) { entry ->
        val followRouteId = entry.arguments?.getString("followRouteId")
        // onFinished stores the payload in the holder before pushing the finish step.
        RouteRecordScreen(
            navController = nav,
            followRouteId = followRouteId,
            onFinished = { payload ->
                SavePayloadHolder.payload = payload
                nav.navigate("routes/record/finish")
            },
        )
    }

    composable("routes/record/finish") {
        // The view model is resolved from Koin for this destination and is also handed to
        // FinishWorkoutScreen, so both read the same ui state.
        val model = koinViewModel<FinishWorkoutViewModel>()
        val ui by model.ui.collectAsState()
        // Payload del holder o, si no hay, el del VM; sin ninguno se vuelve atrás.
        val payload = SavePayloadHolder.payload ?: ui.payload
        if (payload == null) {
            // The pop runs inside LaunchedEffect so it happens once after composition, not on
            // every recomposition; the early return keeps FinishWorkoutScreen from composing
            // without a payload.
            LaunchedEffect(Unit) { nav.popBackStackSafely() }
            return@composable
        }
        FinishWorkoutScreen(
            payload = payload,
            navController = nav,
            vm = model,
        )
    }


    // ── Replay fullscreen ──────────────────────────────────────────────
    composable(
        "routes/replay/{recordId}",
        arguments = listOf(navArgument("recordId") { type = NavType.StringType }),
    ) {
        // The recordId is carried in the path, so "routes/replay/7" gives recordId "7"; the screen
        // only receives the NavController.
        ReplayFullscreenScreen(nav = nav)
    }

}
