/*
 * Builds the route detail top bar from the current UI state: a back action, the route name as
 * title, and trailing actions chosen from the loaded route. Sharing is offered for routes that are
 * not private. Authors get a more button that raises the caller-owned showAuthorMenu flag, and
 * everyone else gets a favorite toggle that sends guests to the login prompt. Click lambdas are
 * remembered so recomposition reuses them until their keys change.
 */
package com.rensavan.feature.route.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbTopBar
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.guest.ui.GuestLoginPromptState
import com.rensavan.feature.share.ui.ShareLauncher

@Composable
internal fun RouteDetailTopBar(
    navController: NavController,
    uiState: State<RouteDetailUiState>,
    launcher: ShareLauncher,
    isGuest: Boolean,
    loginPrompt: GuestLoginPromptState,
    vm: RouteDetailViewModel,
    showAuthorMenu: MutableState<Boolean>,
) {
    // The route is null until loaded. The title then falls back to "路线详情" and no share button is
    // added, but because the author check also fails, the favorite toggle is still shown.
    val route = uiState.value.route
    SbTopBar(
        title = route?.name ?: "路线详情",
        action = IconAction(
            Icons.AutoMirrored.Filled.ArrowBack,
            remember(navController) { { navController.popBackStackSafely() } },
            contentDescription = "返回",
        ),
        trailing = buildList {
            // Only the exact string "PRIVATE" hides sharing; any other visibility value shows it.
            if (route != null && route.visibility != "PRIVATE") {
                add(
                    IconAction(
                        Icons.Filled.Share,
                        remember(launcher, route) { {
                            launcher.open("ROUTE", route.id)
                        } },
                        contentDescription = "分享",
                    ),
                )
            }
            if (route != null && route.isAuthor) {
                add(
                    IconAction(
                        Icons.Filled.MoreHoriz,
                        remember { { showAuthorMenu.value = true } },
                        contentDescription = "更多",
                        tint = SbColors.Neutral.ink,
                    ),
                )
            } else {
                val favorited = uiState.value.isFavorited
                add(
                    IconAction(
                        if (favorited) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        remember(isGuest, loginPrompt, vm) { {
                            // Guests are asked to log in instead of favoriting.
                            if (!isGuest) vm.toggleFavorite() else loginPrompt.show()
                        } },
                        contentDescription = if (favorited) "已收藏" else "收藏",
                        tint = if (favorited) SbColors.Brand.primary else SbColors.Neutral.ink,
                    ),
                )
            }
        },
    )
}
