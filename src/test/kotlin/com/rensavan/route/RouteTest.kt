package com.rensavan.route

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.feature.route.track.RouteTrackingService
import com.rensavan.newAppCompose
import com.rensavan.profile.loginToMain
import com.rensavan.screenTexts
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 7: routes and workouts. */
@RunWith(RobolectricTestRunner::class)
class RouteTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private fun dbg(block: () -> Unit) = try { block() } catch (e: Throwable) { println("SCREEN: " + compose.screenTexts()); throw e }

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
        repeat(6) { i ->
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 31.2300 + i * 0.00007; longitude = 121.4700; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            compose.waitForIdle()
            Thread.sleep(1100)
        }
        compose.onNodeWithText("结束").performClick()
        compose.awaitText("记录较短，确定结束？")
        compose.onAllNodesWithText("结束")[1].performClick()
        compose.awaitText("完成运动")
    }

    @Test
    fun myRoutes() = dbg {
        compose.loginToMain()
        openMine("我的路线")
        compose.awaitText("还没有创建路线")
        compose.awaitText("暂无收藏")
    }

    @Test
    fun featuredRoutesLeadToMyRouteLibrary() = dbg {
        compose.loginToMain()
        compose.onNodeWithText("更多 ›", useUnmergedTree = true).scrollIn().performClick()
        compose.awaitText("暂无推荐路线")
        compose.onNodeWithText("自建路线库").performClick()
        compose.awaitText("我创建的")
    }

    @Test
    fun recordGpsWorkoutPublishItAndReplay() = dbg {
        compose.loginToMain()
        recordShortRun()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("江边晨跑打卡")
        compose.onNodeWithText("发布动态").performClick()
        compose.awaitText("记录较短")
        compose.onNodeWithText("仍然保存").performClick()
        compose.awaitText("江边晨跑打卡")
        println("SCREEN: " + compose.screenTexts())
        compose.onNodeWithText("全屏回放", useUnmergedTree = true).scrollIn().performClick()
        compose.awaitText("配速")
        println("SCREEN: " + compose.screenTexts())
    }

    @Test
    fun saveWorkoutAsRouteThenFavouriteAndDeleteIt() = dbg {
        compose.loginToMain()
        recordShortRun()
        compose.onNodeWithText("同步路线").performClick()
        compose.awaitText("给这条路线取个名字")
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size
        println("SCREEN: " + compose.screenTexts())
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
        println("SCREEN: " + compose.screenTexts())
        compose.onNodeWithText("收藏路线").performClick()
        compose.awaitText("已收藏")
        compose.onNodeWithText("删除").performClick()
        compose.awaitText("删除此路线？")
        compose.onAllNodesWithText("删除")[1].performClick()
        compose.awaitText("还没有创建路线")
    }
}
