package com.rensavan.im

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.rensavan.android.MainActivity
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
import org.robolectric.Shadows.shadowOf

/** Job 37: the unread badge and chat notifications (a tap opens the chat). */
@RunWith(RobolectricTestRunner::class)
class ChatNotifyTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private fun chatNotifications(): List<Notification> =
        shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java))
            .allNotifications.filter { it.channelId == "sb_chat" }

    @Test
    fun newMessageBadgesTheTabAndItsNotificationOpensTheChat() {
        val me = compose.loginToMain("晨跑小安")
        val peer = Peer.create("夜跑小贝")
        val conv = openConversation(peer, me)
        val ws = peer.socket()
        ws.send("message:send", JSONObject().put("clientMsgId", "t" + System.nanoTime()).put("conversationId", conv).put("type", "TEXT").put("body", "明早一起跑吗"))
        // The app's main thread runs (the badge's work with it) while the test idles it.
        compose.waitUntil(15_000) { compose.waitForIdle(); chatNotifications().isNotEmpty() }
        val n = chatNotifications().single()
        assertEquals("夜跑小贝", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("明早一起跑吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("消息") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        // Android hands the notification's intent to the running MainActivity (singleTask). ActivityScenario knows
        // its activity by the intent it started it with, so the tap's extras go on a copy of that one.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        val intent = Intent(compose.activity.intent).putExtras(tap)
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, intent) }
        compose.awaitText("明早一起跑吗")
        assertEquals(me.id, ws.await("message:read").getString("readByUserId"))
        ws.close()
    }

    @Test
    fun noNotificationForTheChatOnScreen() {
        val me = compose.loginToMain("晨跑小安")
        val peer = Peer.create("夜跑小贝")
        val conv = openConversation(peer, me)
        compose.onNodeWithText("消息").performClick()
        compose.awaitText("夜跑小贝")
        compose.onNodeWithText("夜跑小贝").performClick()
        compose.waitForIdle()
        val ws = peer.socket()
        ws.send("message:send", JSONObject().put("clientMsgId", "t" + System.nanoTime()).put("conversationId", conv).put("type", "TEXT").put("body", "我到南门了"))
        compose.awaitText("我到南门了")
        ws.await("message:read")
        // The badge has taken the message in by now (it refreshes the list before it would notify).
        Thread.sleep(2_000)
        compose.waitForIdle()
        assertEquals(0, chatNotifications().size)
        ws.close()
    }
}
