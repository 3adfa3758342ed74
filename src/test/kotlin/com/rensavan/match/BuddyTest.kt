/*
 * Tests buddy matching, sport preferences, invites and applications. The app is driven through
 * Compose, while other users are created and driven through Peer's HTTP calls. The tap and await
 * helpers print every on-screen text when a wait fails. tap clicks the first matching node after
 * scrolling it into view. Nicknames and route names carry a per-run tag, so names usually differ
 * between runs. Each test checks the outcome on screen and also through the backend's invite,
 * preference or application lists.
 */
package com.rensavan.match

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.profile.openProfileOf
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import com.rensavan.screenTexts
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Finding a buddy, sport preferences, invites with a plan, managing invites and applying to a woman, from the home screen. */
@RunWith(RobolectricTestRunner::class)
class BuddyTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /**
     * The tag is the last four decimal digits of nanoTime, for example 123456789 gives "6789".
     * Smaller remainders give fewer digits, such as "42".
     */
    private val tag = (System.nanoTime() % 10_000).toString()

    /**
     * Waits for the text first so the click never targets a node that has not appeared yet. With
     * several matches, the first one is clicked.
     */
    private fun tap(text: String) {
        await(text)
        compose.onAllNodesWithText(text)[0].scrollIn().performClick()
    }

    /**
     * On failure, prints the awaited text with every text on screen, then rethrows so the test
     * still fails.
     */
    private fun await(text: String) = try { compose.awaitText(text) } catch (e: Throwable) {
        println("SCREEN [$text]: " + compose.screenTexts()); throw e
    }

    /** A new user of [gender] who plays 越野跑 at 进阶, so matching finds them. */
    private fun buddy(nickname: String, gender: String): Peer = Peer.create(nickname, gender).also { it.prefer("TRAILRUNNING") }

    /**
     * Replaces the peer's whole preference list with a single sport at the intermediate level.
     */
    private fun Peer.prefer(sport: String) = call(
        "PUT", "me/sport-preferences",
        JSONObject().put("preferences", JSONArray().put(JSONObject().put("sportType", sport).put("skillLevel", "INTERMEDIATE"))),
    )


    /**
     * Returns the data.invites array for the given direction. The tests use "incoming" and
     * "outgoing".
     */
    private fun invites(p: Peer, direction: String) = p.call("GET", "invites?direction=$direction").getJSONObject("data").getJSONArray("invites")

    @Test
    fun homeTileFindsASameGenderBuddy() {
        val nick = "越野阿强$tag"
        buddy(nick, "MALE")
        // The user saves running, while the filter below selects the buddy's sport and level, so
        // the match comes from the filter choices.
        compose.loginToMain("山道小周", female = false).prefer("RUNNING")
        tap("找搭子")
        await("选运动")
        tap("越野跑")
        tap("进阶")
        tap("开始匹配")
        await(nick)
        await("邀TA")
    }

    @Test
    fun firstMatchAsksForPreferencesAndSavesThem() {
        val me = compose.loginToMain("初来小吴", female = false)
        tap("找搭子")
        await("我的运动偏好")
        // Saving nothing is refused on the screen.
        tap("保存")
        await("至少选择 1 项运动偏好")
        tap("越野跑")
        await("你练越野跑到什么水平？")
        tap("确定")
        await("已选 · 1/5")
        tap("保存")
        await("选运动")
        // Reads back the first saved preference to confirm the sport and level tapped on screen
        // were stored.
        val saved = me.call("GET", "me/sport-preferences").getJSONObject("data").getJSONArray("preferences").getJSONObject(0)
        assertEquals("TRAILRUNNING" to "INTERMEDIATE", saved.getString("sportType") to saved.getString("skillLevel"))
        // The profile's own sport-preference screen reads the same preferences.
        compose.onAllNodesWithContentDescription("返回")[0].performClick()
        compose.onNodeWithText("我的").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("设置").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("设置")[0].performClick()
        tap("运动偏好")
        await("已选 · 1/5")
    }

    @Test
    fun inviteWithARoutePlanReachesTheBuddy() {
        val nick = "越野阿伟$tag"
        val peer = buddy(nick, "MALE")
        val me = compose.loginToMain("山道小陈", female = false, verified = true)
        val route = "滨江越野线$tag"
        // The route is created by the inviting user, so the invite screen's route picker can list
        // it by name.
        me.call(
            "POST", "routes",
            JSONObject().put("name", route).put("sportType", "TRAILRUNNING").put("difficulty", "MEDIUM")
                .put("path", JSONArray().put(JSONArray().put(31.2).put(121.4)).put(JSONArray().put(31.21).put(121.41))),
        )
        compose.openProfileOf(nick)
        await("邀 TA 一起运动")
        tap("邀 TA 一起运动")
        await("邀 $nick")
        tap("选路线")
        tap(route)
        tap("发送邀请")
        // Sent, the invite screen closes back to the profile.
        compose.waitUntil(15_000) { invites(peer, "incoming").length() > 0 }
        compose.waitUntil(15_000) { compose.onAllNodesWithText("邀 $nick").fetchSemanticsNodes().isEmpty() }
        val got = invites(peer, "incoming").getJSONObject(0)
        // Compares the sender id, sport, location kind and route name of the peer's first incoming
        // invite.
        assertEquals(listOf(me.id, "TRAILRUNNING", "ROUTE", route),
            listOf(got.getString("fromUserId"), got.getString("sportType"), got.getString("locationKind"), got.getString("routeName")))
    }

    @Test
    fun receivedInviteIsRejectedAndSentOneCancelledInTheHub() {
        val me = compose.loginToMain("晨跑小安", verified = true)
        val from = Peer.create("约跑小美$tag").verify()
        val to = Peer.create("夜骑小芳$tag")
        // One invite to the user and one from the user, so the hub has an entry in both its
        // received and sent tabs.
        from.call("POST", "invites", JSONObject().put("toUserId", me.id).put("sportType", "RUNNING"))
        me.call("POST", "invites", JSONObject().put("toUserId", to.id).put("sportType", "CYCLING"))
        compose.onNodeWithText("我的").performClick()
        tap("收到的邀请")
        await("约跑小美$tag")
        tap("拒绝")
        await("已拒绝")
        tap("发出的")
        await("夜骑小芳$tag")
        tap("撤回")
        await("已取消")
        // Each outcome is checked from the other party's side: the sender sees REJECTED and the
        // recipient sees CANCELLED.
        assertEquals("REJECTED", invites(from, "outgoing").getJSONObject(0).getString("status"))
        assertEquals("CANCELLED", invites(to, "incoming").getJSONObject(0).getString("status"))
    }

    @Test
    fun manAppliesToAWomanWithASuggestedText() {
        val nick = "羽球小林$tag"
        val her = Peer.create(nick)
        compose.loginToMain("羽球阿杰", female = false, verified = true)
        compose.openProfileOf(nick)
        await("邀 TA 一起运动")
        tap("邀 TA 一起运动")
        await("邀请 TA 一起运动")
        tap("看到你也喜欢这项运动，有空一起练练吗？")
        tap("发送邀请")
        // Sent, the sheet and the profile close back to the search.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("邀 TA 一起运动").fetchSemanticsNodes().isEmpty() }
        // The woman's first received application must still be pending and carry the id of the
        // suggested text that was tapped.
        val got = her.call("GET", "applications?role=received").getJSONObject("data").getJSONArray("applications").getJSONObject(0)
        assertEquals("PENDING" to "st1", got.getString("status") to got.getString("suggestedTextId"))
    }
}
