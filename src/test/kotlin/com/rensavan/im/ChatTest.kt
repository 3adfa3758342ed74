/*
 * Tests chat end to end between the logged-in user and a peer created over the API, whose socket
 * sends messages and receives the app's events. openConversation sets up the conversation by
 * invite. The tests then drive the messages tab and the chat screen, and check the results on the
 * peer's socket and through the conversations API.
 */
package com.rensavan.im

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8: conversations and chat over /ws/im against the backend replacement, the other party driven from the test. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /**
     * Each send gets a fresh clientMsgId from nanoTime, so no two messages share one.
     */
    private fun Socket.say(conversationId: String, body: String) =
        send("message:send", JSONObject().put("clientMsgId", "t" + System.nanoTime()).put("conversationId", conversationId).put("type", "TEXT").put("body", body))

    @Test
    fun chatReceivesSendsAndReportsRead() {
        val me = compose.loginToMain("晨跑小安")
        val peer = Peer.create("夜跑小贝")
        val conv = openConversation(peer, me)
        val ws = peer.socket()
        ws.say(conv, "明早一起跑吗")
        compose.onNodeWithText("消息").performClick()
        compose.awaitText("夜跑小贝")
        compose.onNodeWithText("夜跑小贝").performClick()
        compose.awaitText("明早一起跑吗")
        // Opening the chat makes the app report the message as read; the peer's socket then gets
        // message:read carrying the user's id.
        assertEquals(me.id, ws.await("message:read").getString("readByUserId"))
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("好呀，七点见")
        compose.onNodeWithText("发送").performClick()
        // The match checks both body and sender, so only the user's own reply counts and other
        // frames are skipped.
        ws.await("message:received") { it.getString("body") == "好呀，七点见" && it.getString("senderId") == me.id }
        ws.close()
    }

    @Test
    fun conversationListPinsAndDeletes() {
        val me = compose.loginToMain("晨跑小安")
        val peer = Peer.create("夜跑小贝")
        val conv = openConversation(peer, me)
        // Waiting for message:ack before closing makes sure the server took the message before the
        // socket is aborted.
        peer.socket().apply { say(conv, "周六约吗"); await("message:ack"); close() }
        compose.onNodeWithText("消息").performClick()
        compose.awaitText("周六约吗")
        compose.onNodeWithText("夜跑小贝").performTouchInput { swipeLeft() }
        compose.onNodeWithText("置顶").performClick()
        // Pinning is checked by polling the API; this is the user's only conversation, so index 0
        // is this one.
        compose.waitUntil(15_000) { me.call("GET", "conversations").getJSONObject("data").getJSONArray("conversations").getJSONObject(0).getBoolean("pinned") }
        compose.onNodeWithText("夜跑小贝").performTouchInput { swipeLeft() }
        compose.onNodeWithText("删除").performClick()
        compose.awaitText("还没有聊天，去匹配一个搭子吧！")
        assertEquals(0, me.call("GET", "conversations").getJSONObject("data").getJSONArray("conversations").length())
    }
}
