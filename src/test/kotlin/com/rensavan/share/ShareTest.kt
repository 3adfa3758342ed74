/*
 * Drives MainActivity under Robolectric through sharing flows: the invite page and poster, a deep
 * link passed as an intent extra, an unknown share link, sending a route to a chat, the system
 * chooser or WeChat, and opening a share link as a new user. Each test launches its own
 * ActivityScenario through start, and the empty compose rule attaches to whatever activity is
 * running. Routes, chats and share links are made over HTTP through Peer alongside the UI steps.
 * The tag suffix keeps peer and route names distinct per instance, so text lookups find this
 * test's own items.
 */
package com.rensavan.share

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rensavan.android.MainActivity
import com.rensavan.awaitText
import com.rensavan.dismissSafetyNotice
import com.rensavan.fillProfile
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.im.openConversation
import com.rensavan.installManifestProviders
import com.rensavan.loginNewUser
import com.rensavan.screenTexts
import com.rensavan.scrollIn
import com.rensavan.shell.see
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Issue 14: invite friends, share links and notification deep links, sharing a route (to my chats, the system sheet, WeChat) and a share link with its referral, each from a start of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    /**
     * An empty rule launches nothing itself, so each test's start decides which intent the
     * activity first sees.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun providers() = installManifestProviders()

    /**
     * Stops the Koin context after each test, so the next test's application start does not find
     * one already running.
     */
    @After
    fun koin() { stopKoin() }

    /**
     * At most four digits taken from the nano clock, appended to names created during the test.
     */
    private val tag = (System.nanoTime() % 10_000).toString()
    private fun app(): Application = ApplicationProvider.getApplicationContext()

    /**
     * The lambda fills in the intent (extras, data, action) before launch. Each test closes the
     * scenario with use.
     */
    private fun start(build: Intent.() -> Unit = {}): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app(), MainActivity::class.java).apply(build))

    @Test
    fun inviteFriendsShowsMyInviteCodeAndLink() {
        start().use {
            compose.loginToMain("晨跑小王")
            compose.onNodeWithText("我的").performClick()
            compose.see("邀请好友")
            compose.onAllNodesWithText("邀请好友", useUnmergedTree = true)[0].scrollIn().performClick()
            compose.see("的邀请二维码")
            compose.see("生成邀请海报")
        }
    }

    @Test
    fun invitePosterIsDrawnWithItsShareActions() {
        start().use {
            compose.loginToMain("晨跑小王")
            compose.onNodeWithText("我的").performClick()
            compose.see("邀请好友")
            compose.onAllNodesWithText("邀请好友", useUnmergedTree = true)[0].scrollIn().performClick()
            compose.see("生成邀请海报")
            compose.onAllNodesWithText("生成", useUnmergedTree = true)[0].scrollIn().performClick()
            // The poster is drawn off the click. The test waits up to 30 seconds for its save
            // action, then for the progress text to leave. Only after that does the absence of the
            // failure text mean the drawing finished.
            compose.see("保存", 30_000)
            compose.waitUntil(30_000) { compose.onAllNodesWithText("正在生成海报", substring = true).fetchSemanticsNodes().isEmpty() }
            assertTrue(compose.onAllNodesWithText("海报生成失败", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun notificationDeepLinkOpensItsScreenOnTheNextStart() {
        // The first start only logs in and closes. The second carries the sb_deeplink extra and
        // must reach the invite screen with no login step in between.
        start().use { compose.loginToMain("晨跑小王") }
        start { putExtra("sb_deeplink", "share/invite") }.use {
            compose.see("的邀请二维码", 30_000)
        }
    }

    @Test
    fun unknownShareLinkSaysExpiredOnceLoggedIn() {
        // A well-formed eight-character code that was never created. The link is given before
        // login, and the expired message is expected once login completes.
        start { data = Uri.parse("https://linkhub.example/s/Zz9Zz9Zz") }.use {
            compose.loginToMain("晨跑小王")
            compose.see("内容已失效")
        }
    }

    /**
     * Waits for the text, then clicks its first match after scrolling it into view, since the same
     * text can sit on several nodes.
     */
    private fun ComposeTestRule.tap(text: String) {
        await(text)
        onAllNodesWithText(text)[0].scrollIn().performClick()
    }

    /**
     * On any failure, prints the screen's texts before rethrowing, so a timed-out wait shows what
     * was on screen instead.
     */
    private fun ComposeTestRule.await(text: String) = try { awaitText(text) } catch (e: Throwable) {
        println("SCREEN [$text]: " + screenTexts()); throw e
    }

    /** A public running route of [owner]; returns its id. */
    private fun route(owner: Peer, name: String): String = owner.call(
        "POST", "routes",
        JSONObject().put("name", name).put("sportType", "RUNNING").put("difficulty", "EASY")
            .put("path", JSONArray().put(JSONArray().put(31.2).put(121.4)).put(JSONArray().put(31.21).put(121.41))),
    ).getJSONObject("data").getString("id")

    /** 我的 → 我的路线 → the route → its share sheet. */
    private fun openShareSheetOf(name: String) {
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.tap("我的路线")
        compose.tap(name)
        compose.await(name)
        // The share icon is found by content description and can appear after the detail has
        // loaded, so the test waits for it before clicking.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("分享").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("分享")[0].performClick()
        compose.await("发送给")
    }

    @Test
    fun routeShareSheetOffersMyChatsAndTheSystemSheet() {
        start().use {
            val me = compose.loginToMain("分享小何")
            // A new peer with an opened conversation, so the share sheet has this chat to list.
            val peer = Peer.create("聊天小周$tag")
            openConversation(peer, me)
            val name = "外滩晨跑线$tag"
            route(me, name)
            openShareSheetOf(name)
            compose.await("聊天小周$tag")
            compose.tap("系统分享")
            var chooser: Intent? = null
            // Each poll idles the main looper, then drains the started activities and keeps the
            // first chooser. Any other intents drained on the way are dropped.
            compose.waitUntil(15_000) {
                // The chooser is started from a task posted to the main looper.
                shadowOf(Looper.getMainLooper()).idle()
                chooser = generateSequence { shadowOf(app()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
                chooser != null
            }
            // The chooser wraps the real send intent in EXTRA_INTENT. Its text must end in /s/
            // plus eight letters or digits, the same shape parseCode accepts.
            val text = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
            assertTrue(text, Regex(".*/s/[A-Za-z0-9]{8}").matches(text))
        }
    }

    /** 320dp wide: wider, the dialog's note field never lets Compose idle in Robolectric (robolectric/robolectric#8460). */
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun routeIsSentToAChatWithANote() {
        start().use {
            val me = compose.loginToMain("分享小何")
            val peer = Peer.create("聊天小周$tag")
            val conversation = openConversation(peer, me)
            val name = "外滩晨跑线$tag"
            val routeId = route(me, name)
            openShareSheetOf(name)
            compose.tap("聊天小周$tag")
            // The send button counts selected chats, and one tap selects one conversation.
            compose.await("发送给 1 个会话")
            compose.waitUntil(15_000) { compose.onAllNodesWithText(name).fetchSemanticsNodes().size > 1 }
            compose.onNode(hasSetTextAction()).performTextInput("周末一起跑？")
            compose.onNodeWithText("发送").performClick()
            compose.await("已发送")
            // The conversation is read back as the peer. The sender's messages must be exactly a
            // SHARE card whose target is the route, followed by a separate TEXT carrying the note.
            val messages = peer.call("GET", "conversations/$conversation/messages").getJSONObject("data").getJSONArray("messages")
            val sent = (0 until messages.length()).map { messages.getJSONObject(it) }.filter { it.getString("senderId") == me.id }
            assertEquals(listOf("SHARE", "TEXT"), sent.map { it.getString("type") })
            assertEquals(routeId, sent[0].getJSONObject("card").getString("targetId"))
            assertEquals("周末一起跑？", sent[1].getString("body"))
        }
    }

    @Test
    fun weChatThatCannotBeOpenedIsReported() {
        start().use {
            val me = compose.loginToMain("分享小韩")
            val name = "世纪公园环线$tag"
            route(me, name)
            // A package entry only: the WeChat SDK finds no real WeChat behind it.
            shadowOf(app().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
            openShareSheetOf(name)
            compose.tap("微信好友")
            // With only the package entry present, opening WeChat fails and the sheet reports it.
            compose.await("未能打开微信")
        }
    }

    @Test
    fun shareLinkOpensItsRouteAfterLoginAndNamesTheInviter() {
        val owner = Peer.create("路线达人$tag")
        val name = "滴水湖骑行线$tag"
        val id = route(owner, name)
        // The owner creates the share over HTTP. The returned url is what the new user opens, and
        // the owner is the inviter that sign-up names.
        val url = owner.call("POST", "shares?os=android", JSONObject().put("targetType", "ROUTE").put("targetId", id).put("channel", "COPY_LINK"))
            .getJSONObject("data").getString("url")
        // ACTION_VIEW with the share url, as another app would open the link.
        start { action = Intent.ACTION_VIEW; data = Uri.parse(url) }.use {
            compose.loginNewUser()
            // The inviter's nickname shows during sign-up, before the profile is filled and before
            // the route opens.
            compose.await("路线达人$tag 邀请你加入嗒搭")
            compose.fillProfile("新人小宋", "女生")
            compose.dismissSafetyNotice()
            // The route's own detail (its favourite button), not a list that names it.
            compose.await(name)
            compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("收藏").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
