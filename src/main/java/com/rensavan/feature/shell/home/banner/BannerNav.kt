package com.rensavan.feature.shell.home.banner

/** Результат разбора таргета карусели — намерение навигации (строится чистой функцией [bannerNav]). */
sealed interface BannerNav {
    /** Внутренний Compose-роут; [requiresLogin] — авторизационный гейт. */
    data class Navigate(val route: String, val requiresLogin: Boolean = false) : BannerNav
    /** Внешняя ссылка — открывается в системном браузере. */
    data class OpenBrowser(val url: String) : BannerNav
    /** Чат поддержки. */
    data object SupportChat : BannerNav
    /** Таргет не распознан (type/key) или id не проходит валидацию — пассивный слайд. */
    data object None : BannerNav
}
