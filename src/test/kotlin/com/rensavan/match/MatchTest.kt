/*
 * Covers the receiving side of matching. A verified peer created over HTTP sends an invite or an
 * application to the logged-in user, who accepts it in the invites hub. Reaching the chat is
 * detected by the chat input's placeholder. Each test then reads the peer's own sent list to
 * confirm the status became ACCEPTED.
 */
package com.rensavan.match

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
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

    /**
     * Waits for the text before clicking, so a list that is still loading is never tapped early.
     * With several matches, the first one is clicked.
     */
    private fun tap(text: String) {
        compose.awaitText(text)
        compose.onAllNodesWithText(text)[0].scrollIn().performClick()
    }

    @Test
    fun receivedInviteIsAcceptedInHubAndOpensChat() {
        val me = compose.loginToMain("晨跑小安", verified = true)
        val peer = Peer.create("夜跑小贝").verify()
        // The id returned when the invite is created is kept to prove the accepted invite is this
        // same one.
        val id = peer.call("POST", "invites", JSONObject().put("toUserId", me.id).put("sportType", "RUNNING").put("note", "周末一起跑"))
            .getJSONObject("data").getString("id")
        compose.onNodeWithText("我的").performClick()
        tap("收到的邀请")
        compose.awaitText("夜跑小贝")
        tap("接受")
        compose.awaitText("去聊天")
        tap("去聊天")
        compose.awaitText("说点什么…")
        // The peer's first outgoing invite must be the one created above, now accepted.
        val sent = peer.call("GET", "invites?direction=outgoing").getJSONObject("data").getJSONArray("invites").getJSONObject(0)
        assertEquals(id, sent.getString("id"))
        assertEquals("ACCEPTED", sent.getString("status"))
    }

    @Test
    fun receivedApplicationIsAcceptedFromItsDetail() {
        val me = compose.loginToMain("晨跑小安", verified = true)
        val peer = Peer.create("羽球小哥", gender = "MALE").verify()
        // A male peer applies to the logged-in user by her id, with a note that the detail screen
        // shows later.
        peer.call("POST", "applications", JSONObject().put("femaleUid", me.id).put("note", "周末想约你打羽毛球"))
        compose.onNodeWithText("我的").performClick()
        tap("收到的邀请")
        compose.awaitText("羽球小哥")
        tap("羽球小哥")
        tap("查看详情")
        compose.awaitText("周末想约你打羽毛球")
        tap("接受邀请")
        compose.awaitText("说点什么…")
        val sent = peer.call("GET", "applications?role=sent").getJSONObject("data").getJSONArray("applications").getJSONObject(0)
        assertEquals("ACCEPTED", sent.getString("status"))
    }
}
