package com.rensavan.match

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.im.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 12: buddy matching, invites and applications against the backend replacement, the other party driven from the test. */
@RunWith(RobolectricTestRunner::class)
class MatchTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private fun tap(text: String) = compose.onAllNodesWithText(text)[0].scrollIn().performClick()

    private fun Peer.prefers(sport: String, level: String) = call(
        "PUT", "me/sport-preferences",
        JSONObject().put("preferences", JSONArray().put(JSONObject().put("sportType", sport).put("skillLevel", level))),
    )

    @Test
    fun setsPreferencesFindsBuddyAndSendsInvite() {
        val me = compose.loginToMain("溯溪小安").verify()
        val peer = Peer.create("溯溪小贝")
        peer.prefers("RIVERTRACING", "INTERMEDIATE")
        tap("找搭子")
        // No preferences yet: the filter sends the user to set them first.
        compose.awaitText("我的运动偏好")
        tap("徒步登山")
        tap("溯溪")
        compose.awaitText("你练溯溪到什么水平？")
        tap("进阶")
        tap("确定")
        tap("保存")
        compose.awaitText("开始匹配")
        tap("徒步登山")
        tap("溯溪")
        tap("进阶")
        tap("同性")
        tap("开始匹配")
        compose.awaitText("溯溪小贝")
        tap("邀TA")
        compose.awaitText("发送邀请")
        tap("发送邀请")
        compose.awaitText("邀请已发送")
        val got = peer.call("GET", "invites?direction=incoming").getJSONObject("data").getJSONArray("invites").getJSONObject(0)
        assertEquals(me.id, got.getString("fromUserId"))
        assertEquals("RIVERTRACING", got.getString("sportType"))
    }

    @Test
    fun receivedInviteIsAcceptedInHubAndOpensChat() {
        val me = compose.loginToMain("晨跑小安").verify()
        val peer = Peer.create("夜跑小贝").verify()
        val id = peer.call("POST", "invites", JSONObject().put("toUserId", me.id).put("sportType", "RUNNING").put("note", "周末一起跑"))
            .getJSONObject("data").getString("id")
        compose.onNodeWithText("我的").performClick()
        tap("收到的邀请")
        compose.awaitText("夜跑小贝")
        tap("接受")
        compose.awaitText("去聊天")
        tap("去聊天")
        compose.awaitText("说点什么…")
        val sent = peer.call("GET", "invites?direction=outgoing").getJSONObject("data").getJSONArray("invites").getJSONObject(0)
        assertEquals(id, sent.getString("id"))
        assertEquals("ACCEPTED", sent.getString("status"))
    }
}
