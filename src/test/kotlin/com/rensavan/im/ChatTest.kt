package com.rensavan.im

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.rensavan.scrollIn
import androidx.test.core.app.ApplicationProvider
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.newAppCompose
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 8: conversations and chat over /ws/im against the backend replacement, the other party driven from the test. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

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
        assertEquals(me.id, ws.await("message:read").getString("readByUserId"))
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("好呀，七点见")
        compose.onNodeWithText("发送").performClick()
        ws.await("message:received") { it.getString("body") == "好呀，七点见" && it.getString("senderId") == me.id }
        ws.close()
    }

    @Test
    fun newMessageRaisesBadgeAndPostsNotification() {
        val me = compose.loginToMain("晨跑小安")
        val peer = Peer.create("夜跑小贝")
        val conv = openConversation(peer, me)
        val ws = peer.socket()
        compose.awaitAppSocket()
        ws.say(conv, "在吗")
        val nm = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        compose.waitUntil(15_000) { shadowOf(nm).allNotifications.isNotEmpty() }
        compose.waitUntil(15_000) { compose.onAllNodesWithText("1", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("夜跑小贝", n.extras.getString(Notification.EXTRA_TITLE))
        // Tapping it hands the running activity its intent (sb_deeplink), which opens the chat.
        val tapped = shadowOf(n.contentIntent).savedIntent
        compose.runOnUiThread { Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(compose.activity, tapped) }
        compose.awaitText("说点什么…")
        compose.awaitText("在吗")
        ws.close()
    }

    @Test
    fun conversationListPinsAndDeletes() {
        val me = compose.loginToMain("晨跑小安")
        val peer = Peer.create("夜跑小贝")
        val conv = openConversation(peer, me)
        peer.socket().apply { say(conv, "周六约吗"); await("message:ack"); close() }
        compose.onNodeWithText("消息").performClick()
        compose.awaitText("周六约吗")
        compose.onNodeWithText("夜跑小贝").performTouchInput { swipeLeft() }
        compose.onNodeWithText("置顶").performClick()
        compose.waitUntil(15_000) { me.call("GET", "conversations").getJSONObject("data").getJSONArray("conversations").getJSONObject(0).getBoolean("pinned") }
        compose.onNodeWithText("夜跑小贝").performTouchInput { swipeLeft() }
        compose.onNodeWithText("删除").performClick()
        compose.awaitText("还没有聊天，去匹配一个搭子吧！")
        assertEquals(0, me.call("GET", "conversations").getJSONObject("data").getJSONArray("conversations").length())
    }

    @Test
    fun supportChatOpensFromPromoPage() {
        val me = compose.loginToMain("晨跑小安")
        compose.awaitText("安全出行周")
        compose.onNodeWithText("安全出行周").performClick()
        compose.awaitText("联系客服")
        compose.onNodeWithText("联系客服").scrollIn().performClick()
        compose.awaitText("说点什么…")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("报名费怎么退")
        compose.onNodeWithText("发送").performClick()
        compose.waitUntil(15_000) {
            val list = me.call("GET", "conversations").getJSONObject("data").getJSONArray("conversations")
            list.length() == 1 && list.getJSONObject(0).getBoolean("official") && list.getJSONObject(0).optString("lastMessagePreview") == "报名费怎么退"
        }
    }
}
