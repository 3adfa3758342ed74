package com.rensavan.group

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.rensavan.appRules
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

/** Job 9: the square tab's board of nearby people, drifting, and its filter. */
@RunWith(RobolectricTestRunner::class)
class SquareTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun squareShowsANearbyRunnerWhoseNodeOpensHisPageAndTheGenderFilterLeavesHimOut() {
        // A spot of its own, so the neighbour is the nearest user whatever else the server keeps.
        val lat = 20 + Random.nextDouble(10.0)
        val lng = 100 + Random.nextDouble(20.0)
        val nick = "广场跑友" + Random.nextInt(1000, 9999)
        Peer.create(nick, "MALE").call("GET", "square/users?lat=${lat + 0.001}&lng=$lng")
        compose.loginToMain()
        deviceAt(lat, lng)
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("广场").performClick()
        compose.awaitFramed(nick)
        compose.awaitFramed("位搭子 · 点头像去 ta 的主页")
        // His caption is his distance from here (about 111 m).
        compose.awaitFramed("111m")
        // His node opens his page; back is the square again.
        compose.tapFramed(nick)
        compose.awaitFramed("TA 还没有公开动态")
        Espresso.pressBack()
        compose.awaitFramed("位搭子 · 点头像去 ta 的主页")

        compose.tapFramed("筛选")
        compose.awaitFramed("先选运动项目")
        compose.tapFramed("女")
        compose.tapFramed("确定")
        compose.awaitFramed("已筛选")
        val deadline = System.currentTimeMillis() + 30_000
        while (compose.onAllNodesWithText(nick).fetchSemanticsNodes().isNotEmpty() && System.currentTimeMillis() < deadline) {
            compose.frames(100); Thread.sleep(50)
        }
        assertTrue(compose.onAllNodesWithText(nick).fetchSemanticsNodes().isEmpty())
    }
}
