/*
 * Registers the profile and records screens on a NavGraphBuilder and wires each screen's callbacks
 * to the one NavController passed in. Most leaf screens only go back through popBackStackSafely,
 * while the settings screen pushes the other me/ routes onto the same stack. Actions the host
 * owns, such as invite, safety center and account settings, arrive as lambdas, so this graph only
 * routes.
 */
package com.rensavan.feature.profile

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.profile.avatar.edit.AvatarEditScreen
import com.rensavan.feature.profile.blocklist.BlockListScreen
import com.rensavan.feature.profile.edit.ProfileEditScreen
import com.rensavan.feature.profile.preview.ProfilePreviewScreen
import com.rensavan.feature.profile.profileview.ProfileViewScreen
import com.rensavan.feature.profile.records.compose.PostComposerScreen
import com.rensavan.feature.profile.records.session.SessionEnrichScreen
import com.rensavan.feature.profile.settings.ProfileSettingsScreen
import com.rensavan.feature.profile.sportpref.SportPrefEditScreen

/**
 * 个人主页 + 运动记录 路由图。
 *
 * 注册以下 routes：
 *
 * 主页域（自己 + 他人共用）：
 *   - `profile/view/{userId}?scope={scope}` → [ProfileViewScreen]
 *   - `profile/me/edit` → [ProfileEditScreen]
 *   - `profile/me/avatar` → [AvatarEditScreen]
 *   - `profile/me/sport-preferences` → [SportPrefEditScreen]
 *   - `profile/me/blocks` → [BlockListScreen]
 *   - `profile/me/preview` → [ProfilePreviewScreen]
 *   - `profile/settings` → [ProfileSettingsScreen]
 *
 * 记录域：
 *   - `profile/records/compose/new` → [PostComposerScreen]
 *   - `profile/records/{recordId}` → [SessionEnrichScreen]
 */
fun NavGraphBuilder.profileNavGraph(
    navController: NavController,
    onInvite: (targetId: String, targetName: String, sportTags: List<String>) -> Unit,
    onSafetyCenter: () -> Unit = {},
    /** 账号·安全入口跳转，由宿主注入。 */
    onAccountSettings: () -> Unit = {},
) {
    // ── 主页域 ─────────────────────────────
    composable(
        route = "profile/view/{userId}?scope={scope}",
        arguments = listOf(
            navArgument("userId") { type = NavType.StringType },
            navArgument("scope") {
                // scope is an optional query argument, so profile/view/42 with no query still
                // matches this route and scope gets the empty-string default; userId has no
                // default and must be in the path.
                type = NavType.StringType
                defaultValue = ""
            },
        ),
    ) {
        // Neither userId nor scope is passed to the screen as a parameter; it gets only the
        // controller and the host's invite callback.
        ProfileViewScreen(
            navController = navController,
            onInvite = onInvite,
        )
    }

    // The edit, avatar, sport-preference and block-list screens all leave by popping, so each
    // returns to whichever screen pushed it, for example settings.
    composable("profile/me/edit") {
        ProfileEditScreen(onDone = { navController.popBackStackSafely() })
    }

    composable("profile/me/avatar") {
        AvatarEditScreen(onBack = { navController.popBackStackSafely() })
    }

    composable("profile/me/sport-preferences") {
        SportPrefEditScreen(onDone = { navController.popBackStackSafely() })
    }

    composable("profile/me/blocks") {
        BlockListScreen(onBack = { navController.popBackStackSafely() })
    }

    composable("profile/me/preview") {
        // The preview screen gets the whole controller rather than a back callback, so where it
        // can navigate is not limited here.
        ProfilePreviewScreen(navController = navController)
    }

    composable("profile/settings") {
        // 编辑资料 / 卡片预览 / 运动偏好 / 黑名单 在本模块内跳转；
        // onSafetyCenter / onAccountSettings 由宿主注入；
        // 退出登录跳到登录页，并把返回栈清到启动页（含启动页）。
        ProfileSettingsScreen(
            onBack = { navController.popBackStackSafely() },
            onEditProfile = { navController.navigate("profile/me/edit") },
            onPreviewProfile = { navController.navigate("profile/me/preview") },
            onSportPref = { navController.navigate("profile/me/sport-preferences") },
            onSafetyCenter = onSafetyCenter,
            onBlockList = { navController.navigate("profile/me/blocks") },
            onAccountSettings = onAccountSettings,
            onLoggedOut = {
                navController.navigate("auth/login") {
                    // Example: with a stack of shell/splash, then a home screen, then
                    // profile/settings, the inclusive pop removes all three before auth/login is
                    // pushed, so back cannot return into the signed-in screens.
                    popUpTo("shell/splash") { inclusive = true }
                }
            },
            onOpenDiag = { navController.navigate("shell/diag") },
        )
    }

    // ── 记录域 ─────────────────────────────
    composable("profile/records/compose/new") {
        // This route has two segments after records, so it is never matched by the single-segment
        // {recordId} pattern below.
        // The composer's title and chips use RaceText, which reads the fonts RaceTheme provides.
        RaceTheme { PostComposerScreen(onBack = { navController.popBackStackSafely() }) }
    }

    // profile/records/abc matches with recordId "abc"; the argument is a required string and, as
    // with the view route, is not passed to the screen.
    composable(
        route = "profile/records/{recordId}",
        arguments = listOf(navArgument("recordId") { type = NavType.StringType }),
    ) {
        SessionEnrichScreen(onDone = { navController.popBackStackSafely() })
    }
}
