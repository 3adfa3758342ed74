package com.rensavan.group

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.rensavan.screenTexts
import org.robolectric.Shadows.shadowOf

/**
 * The square board draws its map and drifts its nodes frame by frame for as long as it is on screen (meant: an
 * endless frame loop), so the compose clock never idles there. Tests on it stop the clock's auto-advance and move
 * it themselves: this waits (real time, the app talks to the backend replacement) for [text], a few frames a turn.
 */
fun ComposeTestRule.awaitFramed(text: String, millis: Long = 20_000) {
    val deadline = System.currentTimeMillis() + millis
    while (onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
        if (System.currentTimeMillis() > deadline) {
            println("DUMP waiting for $text: " + screenTexts().joinToString(" | "))
            error("no \"$text\" on screen in $millis ms")
        }
        mainClock.advanceTimeBy(100)
        Thread.sleep(50)
    }
}

/**
 * Taps what shows [text] on the square (the first where several do) by its click action, the one a tap calls: with
 * the clock held by hand, a touch on the board's pills and entrance (inside the main pager) never reached their click
 * under Robolectric, while one on the tab bar did.
 */
fun ComposeTestRule.tapFramed(text: String) {
    onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)
    frames(100)
}

/** Moves the stopped clock on so that what a tap changed is drawn (sheets, dialogs and toasts animate in). */
fun ComposeTestRule.frames(millis: Long = 600) = mainClock.advanceTimeBy(millis)

/** The device's position: location granted and a GPS fix at ([lat], [lng]). */
fun deviceAt(lat: Double, lng: Double) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val lm = app.getSystemService(LocationManager::class.java)
    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { p ->
        shadowOf(lm).simulateLocation(Location(p).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
    }
}
