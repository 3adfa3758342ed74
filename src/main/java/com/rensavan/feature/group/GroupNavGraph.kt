/*
 * Registers the group feature's three navigation destinations: a list, a detail page and a topic
 * compose page. The list destination watches its view model's UI state and shows a placeholder
 * screen while the feature is off. Otherwise, its callbacks build routes to the detail page,
 * carrying the name and member count as query values, or to the KYC route. The detail destination
 * reads those values back with defaults.
 */
package com.rensavan.feature.group

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.rensavan.feature.group.compose.GroupTopicComposeScreen
import com.rensavan.feature.group.detail.GroupDetailScreen
import com.rensavan.feature.group.list.GroupListScreen
import com.rensavan.feature.group.list.GroupListViewModel
import com.rensavan.feature.shell.coming.ComingSoonScreen
import io.ktor.http.encodeURLParameter
import org.koin.compose.viewmodel.koinViewModel

/**
 * As a NavGraphBuilder extension, this must be called inside a NavHost graph builder;
 * navController is used only for onward navigation.
 */
fun NavGraphBuilder.groupNavGraph(navController: NavController) {
    composable("groups/list") {
        val model: GroupListViewModel = koinViewModel()
        val state by model.ui.collectAsState()
        Box(Modifier.fillMaxSize().statusBarsPadding()) {
            // Recomposes on each new state, so the list replaces the placeholder as soon as
            // featureOff turns false.
            if (state.featureOff) {
                ComingSoonScreen("正在筹备中", "她社功能很快上线。")
            } else {
                // Encoding keeps characters such as & or ? in a name from breaking the query. For
                // example, id 7, name "A B" and count 12 give
                // "groups/7/detail?name=A%20B&memberCount=12".
                GroupListScreen(
                    model = model,
                    onOpenDetail = { id, name, count ->
                        navController.navigate(
                            "groups/$id/detail?name=${name.encodeURLParameter()}&memberCount=$count"
                        )
                    },
                    onGoKyc = {
                        navController.navigate("kyc/verify")
                    },
                )
            }
        }
    }
    // Must match the string built above. Name and memberCount have defaults, so a bare
    // "groups/7/detail" also resolves, giving "" and 0.
    composable(
        route = "groups/{groupId}/detail?name={name}&memberCount={memberCount}",
        arguments = listOf(
            navArgument("groupId") { type = NavType.StringType },
            navArgument("name") { type = NavType.StringType; defaultValue = "" },
            navArgument("memberCount") { type = NavType.IntType; defaultValue = 0 },
        ),
    ) { entry ->
        val name = entry.arguments?.getString("name").orEmpty()
        // The elvis covers a null arguments bundle.
        val count = entry.arguments?.getInt("memberCount") ?: 0
        GroupDetailScreen(navController, groupName = name, memberCount = count)
    }
    composable(
        route = "groups/{groupId}/compose",
        arguments = listOf(
            navArgument("groupId") { type = NavType.StringType },
        ),
    ) {
        GroupTopicComposeScreen(navController)
    }
}
