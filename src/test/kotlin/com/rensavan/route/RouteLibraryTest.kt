package com.rensavan.route

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 7: the route library: browsing all and featured routes, drawing and editing one's own. */
@RunWith(RobolectricTestRunner::class)
class RouteLibraryTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** A public running route by [author] from ([lat], [lng]) 0.01° north; its id. */
    private fun Peer.route(name: String, lat: Double, lng: Double): String =
        call("POST", "routes", JSONObject().put("name", name).put("sportType", "RUNNING").put("difficulty", "EASY")
            .put("path", JSONArray(listOf(JSONArray(listOf(lat, lng)), JSONArray(listOf(lat + 0.01, lng))))))
            .getJSONObject("data").getString("id")

    /** From the main screen's 组队活动 to the route library near the user (no location: the app's default, 南京). */
    private fun openRouteList() {
        compose.onNodeWithText("组队活动").scrollIn().performClick()
        compose.onNodeWithText("路线库").performClick()
        // The list, or its empty state where no route is near.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("新建路线", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Scrolls the screen's vertical list (the one matching [list] too) until [text] is on it; waits for it to load. */
    private fun scrollListTo(text: String, list: SemanticsMatcher = SemanticsMatcher("any") { true }) {
        val lists = hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and list
        compose.waitUntil(15_000) {
            compose.onAllNodes(lists).fetchSemanticsNodes().isNotEmpty() &&
                runCatching { compose.onAllNodes(lists)[0].performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    @Test
    fun browseFeaturedAndNearbyRoutes() {
        // Another user's route, favourited by two users: among the most favoured, so featured.
        val author = Peer.create("路线达人")
        val name = "玄武湖环湖" + System.nanoTime() % 10_000
        val id = author.route(name, 32.0700, 118.7900)
        author.call("POST", "routes/$id/favorite")
        Peer.create("跑友").call("POST", "routes/$id/favorite")
        compose.loginToMain("跑者小周", female = false)
        compose.waitForIdle()
        // The home feed (the vertical list under the tab pager) down to its 推荐路线 section.
        scrollListTo("推荐路线", hasAnyDescendant(hasText("组队活动")))
        compose.onAllNodesWithText("更多 ›")[0].performClick()
        compose.awaitText("官方推荐路线")
        scrollListTo(name)
        compose.onNodeWithContentDescription("返回").performClick()
        compose.awaitText("首页")
        openRouteList()
        scrollListTo(name)
        author.call("DELETE", "routes/$id")
    }

    @Test
    fun drawRouteOnMapThenEditIt() {
        compose.loginToMain("跑者小周", female = false)
        compose.waitForIdle()
        openRouteList()
        compose.onNodeWithText("新建路线", substring = true).performClick()
        compose.awaitText("轨迹绘制")
        compose.waitForIdle()
        // Two taps on the map, under the top bar: two waypoints a few hundred metres apart.
        val top = compose.onNodeWithText("轨迹绘制").fetchSemanticsNode().boundsInRoot.bottom
        compose.onAllNodes(isRoot())[0].performTouchInput { click(Offset(width * 0.3f, top + 40f)) }
        compose.waitForIdle()
        compose.onAllNodes(isRoot())[0].performTouchInput { click(Offset(width * 0.7f, top + 160f)) }
        compose.waitForIdle()
        compose.onNode(hasSetTextAction()).performTextInput("江边夜跑线")
        // The sport picker's 跑步 (the category rail has one too).
        compose.onAllNodes(hasText("跑步") and hasClickAction()).onLast().scrollIn().performClick()
        compose.onNodeWithText("保存").performClick()
        // The saved route's detail.
        compose.awaitText("开始跟跑")
        compose.awaitText("江边夜跑线")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("编辑").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction() and hasText("江边夜跑线")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("江边夜跑线")).performTextReplacement("江边夜跑环线")
        compose.onNodeWithText("Сохранить").performClick()
        compose.awaitText("开始跟跑")
        compose.awaitText("江边夜跑环线")
    }
}
