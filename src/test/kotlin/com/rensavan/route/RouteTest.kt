package com.rensavan.route

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.rensavan.android.MainActivity
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.feature.route.track.RouteTrackingService
import com.rensavan.loginToMain
import com.rensavan.scrollIn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Issue 7: recording a GPS workout and what is done with it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RouteTest {
    /**
     * Effects run on a queueing test dispatcher: with the default (unconfined) one, the record screen's finish, which
     * builds its payload on Dispatchers.Default, would go on to navigate from that worker thread, which no device does.
     */
    @OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val rules = appRules(compose)

    /** A new user on the main screen, past the safety notice (which may show a moment after the screen). */
    private fun toMain(nickname: String = "跑者小周") {
        compose.loginToMain(nickname, female = false)
        compose.waitForIdle()
    }

    private fun openMine(entry: String) {
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithText(entry, useUnmergedTree = true).scrollIn().performClick()
    }

    /** From the home card: a short run recorded through the tracking service, ended, on the finish screen. */
    private fun recordShortRun() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        compose.onNodeWithText("开始运动").performClick()
        compose.awaitText("锁屏也会继续记录")
        compose.onNodeWithText("GO").performClick()
        compose.waitUntil(5_000) { shadowOf(app).peekNextStartedService() != null }
        // Android creates the foreground service the tracker asked for.
        Robolectric.buildService(RouteTrackingService::class.java, shadowOf(app).nextStartedService).create()
        val lm = app.getSystemService(LocationManager::class.java)
        val start = SystemClock.elapsedRealtimeNanos()
        repeat(6) { i ->
            // A fix every 3 s of device time (the service asks for one every 2 s), 8 m apart.
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 31.2300 + i * 0.00007; longitude = 121.4700; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = start + i * 3_000_000_000L
            })
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(1100)
        }
        compose.onNodeWithContentDescription("结束").performClick()
        compose.awaitText("记录较短，确定结束？")
        compose.onNode(hasText("结束") and hasClickAction()).performClick()
        compose.awaitText("完成运动")
    }

    @Test
    fun recordGpsWorkoutAndPublishIt() {
        toMain()
        recordShortRun()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("江边晨跑打卡")
        compose.onNodeWithText("发布动态").performClick()
        compose.awaitText("记录较短")
        compose.onNodeWithText("仍然保存").performClick()
        // The published record's detail.
        compose.awaitText("江边晨跑打卡")
    }

    @Test
    fun replayPublishedTrackFullScreen() {
        toMain()
        recordShortRun()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("江边回放")
        compose.onNodeWithText("发布动态").performClick()
        compose.awaitText("记录较短")
        compose.onNodeWithText("仍然保存").performClick()
        compose.awaitText("江边回放")
        // The record's detail plays its track inline; full screen from there.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Vollbild").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Vollbild").performClick()
        compose.awaitText("1x")
    }

    @Test
    fun saveWorkoutAsRouteThenFavouriteAndDeleteIt() {
        toMain()
        recordShortRun()
        compose.onNodeWithText("同步路线").performClick()
        compose.awaitText("给这条路线取个名字")
        compose.onNode(hasSetTextAction() and hasText("给这条路线取个名字")).performTextInput("滨江步道")
        compose.onNodeWithText("保存到路线库").performClick()
        compose.awaitText("已保存到路线库")
        compose.onNodeWithText("放弃", useUnmergedTree = true).performClick()
        compose.onAllNodesWithText("放弃")[1].performClick()
        compose.awaitText("首页")
        openMine("我的路线")
        compose.awaitText("滨江步道")
        compose.onNodeWithText("滨江步道").performClick()
        compose.awaitText("开始跟跑")
        compose.onNodeWithText("收藏路线").performClick()
        compose.awaitText("已收藏")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("删除").performClick()
        compose.awaitText("删除此路线？")
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("开始跟跑").fetchSemanticsNodes().isEmpty() }
    }
}
