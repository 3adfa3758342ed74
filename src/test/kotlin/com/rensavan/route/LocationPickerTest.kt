package com.rensavan.route

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.feature.profile.records.location.LocationPickerActivity
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 4: the location picker, as the post composer opens it: search a place by name, see its address, use it. */
@RunWith(RobolectricTestRunner::class)
class LocationPickerTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun pickPlaceByNameForPost() {
        compose.loginToMain("江边跑者", female = false)
        compose.waitForIdle()
        // The device knows where it is: the picker starts there and searches near it.
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304; longitude = 121.4737; accuracy = 5f; time = System.currentTimeMillis()
        })
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithContentDescription("发布动态").performClick()
        compose.awaitText("添加地点（选填）")
        compose.onNodeWithText("添加地点（选填）").scrollIn().performClick()

        // Android starts the picker the composer asked for.
        val started = shadowOf(app).nextStartedActivity
        val picker = Robolectric.buildActivity(LocationPickerActivity::class.java, started).setup()
        compose.awaitText("使用此位置")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("人民广场")
        // The suggestion: the place, with its coordinate as the address line.
        compose.awaitText("31.23040,121.47370")
        compose.onNodeWithText("31.23040,121.47370").performClick()
        // The picked place's address, from reverse geocoding where the map settled.
        compose.awaitText("北纬31.2304")
        compose.onNodeWithText("使用此位置").performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val result = shadowOf(picker.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("人民广场", result.resultIntent.getStringExtra(LocationPickerActivity.RESULT_NAME))
        picker.pause().stop().destroy()
        // The composer gets the picker's result, as Android hands it back.
        shadowOf(compose.activity).receiveResult(started, result.resultCode, result.resultIntent)
        compose.awaitText("人民广场")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("人民广场边慢跑")
        compose.onNodeWithText("发布").performClick()
        compose.awaitText("人民广场边慢跑")
    }
}
