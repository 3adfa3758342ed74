/*
 * Decides where a resolved share link should lead and whether the current route must hold back
 * that navigation.
 */
@file:JvmName("ShareLinkCoordinatorKt")

package com.rensavan.feature.share.link

import com.rensavan.feature.share.data.ShareResolveResult

/**
 * 游客可直接查看的目标类型。
 */
private val GUEST_OK = setOf("ACTIVITY", "ROUTE", "VENUE", "RECORD")

fun shareNavDecision(resolve: ShareResolveResult, isGuest: Boolean): ShareNavDecision {
    if (!resolve.valid) return ShareNavDecision.Invalid
    // A null targetType gives Invalid. A null targetId becomes blank, so the route is null and the
    // result is NoTarget.
    val route = shareTargetRoute(resolve.targetType ?: return ShareNavDecision.Invalid, resolve.targetId ?: "")
        ?: return ShareNavDecision.NoTarget
    // Signed-in users always navigate. Guests get NeedLogin for types outside GUEST_OK, for
    // example COACH.
    return if (!isGuest || resolve.targetType in GUEST_OK) {
        ShareNavDecision.Navigate(route)
    } else {
        ShareNavDecision.NeedLogin(route)
    }
}

/**
 * 当前处于这些路由（或还没有路由）时，分享目标页的导航需要推迟。
 */
fun isShareWaitRoute(route: String?): Boolean = route == null || route in SHARE_WAIT_ROUTES

private val SHARE_WAIT_ROUTES = setOf(
    "shell/privacy",
    "shell/splash",
    "auth/login",
    "auth/sms",
    "auth/profile-setup",
)
