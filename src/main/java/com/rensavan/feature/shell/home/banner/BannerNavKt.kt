@file:JvmName("BannerNavKt")

package com.rensavan.feature.shell.home.banner

import io.ktor.http.encodeURLParameter
import kotlin.text.Regex

/** Маршрут in-app WebView: [url] и [title] передаются URL-кодированными параметрами. */
fun webViewRoute(url: String, title: String?): String =
    "web/view?url=${url.encodeURLParameter()}&title=${(title ?: "").encodeURLParameter()}"

/**
 * Разбор таргета карусели в намерение навигации (чистая функция).
 *
 * Невалидное id (не `[A-Za-z0-9]`, длиннее 64) ИЛИ неизвестный type/key ⇒ [BannerNav.None]: тап по
 * слайду не наводит на битый роут. [myUid] — id текущего пользователя (`null` для гостя).
 * Экраны, требующие входа, помечаются [BannerNav.Navigate.requiresLogin]. Ссылки LINK
 * принимаются только с `https://`.
 */
fun bannerNav(target: BannerTargetDto, myUid: String?, title: String? = null): BannerNav {
    // An id that fails SAFE_ID becomes null, so every id-based type returns None. The id goes into
    // the route unencoded, so only this check keeps '/' and '?' out of it.
    val id = target.id?.takeIf { SAFE_ID.matches(it) }
    return when (target.type) {
        "RECORD" -> id?.let { BannerNav.Navigate("records/$it/detail") }
            ?: BannerNav.None
        "ACTIVITY" -> id?.let {
            // The title is encoded because it sits in a query string. A null title is sent as an
            // empty parameter, not the text "null".
            BannerNav.Navigate("activities/$it/detail?title=${(title ?: "").encodeURLParameter()}")
        } ?: BannerNav.None
        "ROUTE" -> id?.let { BannerNav.Navigate("routes/$it/detail") } ?: BannerNav.None
        "COACH" -> id?.let { BannerNav.Navigate("coaches/$it/detail", requiresLogin = true) } ?: BannerNav.None
        "VENUE" -> id?.let { BannerNav.Navigate("venues/detail/$it") } ?: BannerNav.None
        "USER" -> id?.let {
            // For a guest, myUid is null and never equals the non-null id, so guests always get
            // profile/view.
            if (it == myUid) BannerNav.Navigate("profile/me/preview")
            else BannerNav.Navigate("profile/view/$it")
        } ?: BannerNav.None
        "PROMO_PAGE" -> id?.let { BannerNav.Navigate("promo/page/$it") } ?: BannerNav.None
        "FEATURE" -> when (target.key) {
            "ACTIVITY_LIST" -> BannerNav.Navigate("activities/list")
            "ACTIVITY_COMPOSE" -> BannerNav.Navigate("activities/compose", requiresLogin = true)
            "SUPPORT_CHAT" -> BannerNav.SupportChat
            "MATCH" -> BannerNav.Navigate("match/filter", requiresLogin = true)
            "COACH_LIST" -> BannerNav.Navigate("coaches/list", requiresLogin = true)
            "VENUE_LIST" -> BannerNav.Navigate("venues")
            "ROUTE_FEATURED" -> BannerNav.Navigate("routes/featured")
            else -> BannerNav.None
        }
        "LINK" -> target.url?.takeIf { it.startsWith("https://") }?.let { url ->
            if (target.openMode == "IN_APP") BannerNav.Navigate(webViewRoute(url, title))
            else BannerNav.OpenBrowser(url)
        } ?: BannerNav.None
        else -> BannerNav.None
    }
}

/** Допустимый id: 1–64 символа `[A-Za-z0-9]`. */
private val SAFE_ID = Regex("^[0-9A-Za-z]{1,64}$")
