/*
 * Registers the matching feature's Compose navigation routes and builds the filter route string
 * that one of them matches. Arguments travel as enum names in the path or query and are turned
 * back into enums inside each composable. Invalid filter names become null, and an invalid
 * candidates target falls back to SAME.
 */
package com.rensavan.feature.match

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.composable
import com.rensavan.feature.match.candidates.CandidatesScreen
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import com.rensavan.feature.match.filter.MatchFilterScreen
import com.rensavan.feature.match.invite.SendInviteScreen
import com.rensavan.feature.match.invites.MyInvitesScreen
import com.rensavan.feature.match.preferences.PreferencesScreen

/** Build the `match/filter` route, optionally prefilled with a sport and/or category. */
fun matchFilterRoute(sport: SportType? = null, category: SportCategory? = null): String {
    // Only non-null parts are joined, so passing just a sport gives "sport=NAME" with no stray
    // ampersand.
    val query = listOfNotNull(
        sport?.let { "sport=${it.name}" },
        category?.let { "category=${it.name}" },
    ).joinToString("&")
    // With no arguments the bare path is returned, and the filter route's optional query arguments
    // then take their null defaults.
    return if (query.isEmpty()) "match/filter" else "match/filter?$query"
}

/**
 * Compares against enum names exactly and case-sensitively, so an unknown or null name yields null
 * instead of throwing as valueOf would.
 */
fun sportCategoryOrNull(name: String?): SportCategory? =
    name?.let { raw -> SportCategory.entries.firstOrNull { it.name == raw } }

/**
 * Wire the matching routes: filter, preferences, my invites, send invite and candidates.
 */
fun NavGraphBuilder.matchNavGraph(navController: NavController) {
    // This pattern's optional query arguments match both forms matchFilterRoute produces, and an
    // unknown sport name becomes null through runCatching.
    composable(
        route = "match/filter?sport={sport}&category={category}",
        arguments = listOf(
            navArgument("sport") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("category") { type = NavType.StringType; nullable = true; defaultValue = null },
        )
    ) { backStackEntry ->
        MatchFilterScreen(
            navController = navController,
            initialSport = backStackEntry.arguments?.getString("sport")
                ?.let { name -> runCatching { SportType.valueOf(name) }.getOrNull() },
            initialCategory = sportCategoryOrNull(backStackEntry.arguments?.getString("category")),
        )
    }

    composable(route = "match/preferences") {
        PreferencesScreen(navController)
    }

    composable(route = "match/invites") {
        MyInvitesScreen(navController = navController)
    }

    // nickname and sports default to an empty string when they are left out of the route, and only
    // navController is passed to the screen here.
    composable(
        route = "match/invite/{userId}?nickname={nickname}&sports={sports}",
        arguments = listOf(
            navArgument("userId") { type = NavType.StringType },
            navArgument("nickname") { type = NavType.StringType; defaultValue = "" },
            navArgument("sports") { type = NavType.StringType; defaultValue = "" },
        )
    ) {
        SendInviteScreen(navController = navController)
    }

    composable(
        route = "match/candidates/{sport}/{level}?target={target}",
        arguments = listOf(
            navArgument("sport") { type = NavType.StringType },
            navArgument("level") { type = NavType.StringType },
            navArgument("target") { type = NavType.StringType; defaultValue = TargetGender.SAME.name },
        )
    ) { backStackEntry ->
        val sport = SportType.valueOf(backStackEntry.arguments!!.getString("sport")!!)
        // valueOf with non-null assertions means a missing or unknown sport or level name throws,
        // unlike target below.
        val level = SkillLevel.valueOf(backStackEntry.arguments!!.getString("level")!!)
        val target = runCatching {
            TargetGender.valueOf(backStackEntry.arguments!!.getString("target")!!)
        }.getOrDefault(TargetGender.SAME)
        CandidatesScreen(
            navController = navController,
            sport = sport,
            level = level,
            target = target,
        )
    }
}
