package com.rensavan.feature.shell.splash

/**
 * Where the Splash screen should navigate next.
 */
sealed interface SplashNavTarget {

    /**
     * Each data object gets a readable toString, such as GoMain.
     */
    data object GoMain : SplashNavTarget

    data object GoProfileSetup : SplashNavTarget

    data object GoVenueMain : SplashNavTarget

    data object GoGuestMain : SplashNavTarget

    data object GoLogin : SplashNavTarget
}
