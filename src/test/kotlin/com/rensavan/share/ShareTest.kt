package com.rensavan.share

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rensavan.android.MainActivity
import com.rensavan.awaitText
import com.rensavan.installManifestProviders
import com.rensavan.scrollIn
import com.rensavan.loginToMain
import com.rensavan.shell.see
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Issue 14: invite friends, share links and notification deep links, each from a start of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun providers() = installManifestProviders()

    @After
    fun koin() { stopKoin() }

    private fun start(build: Intent.() -> Unit = {}): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply(build))

    @Test
    fun inviteFriendsShowsMyInviteCodeAndLink() {
        start().use {
            compose.loginToMain()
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
            compose.loginToMain()
            compose.onNodeWithText("我的").performClick()
            compose.see("邀请好友")
            compose.onAllNodesWithText("邀请好友", useUnmergedTree = true)[0].scrollIn().performClick()
            compose.see("生成邀请海报")
            compose.onAllNodesWithText("生成", useUnmergedTree = true)[0].scrollIn().performClick()
            compose.see("保存", 30_000)
            compose.waitUntil(30_000) { compose.onAllNodesWithText("正在生成海报", substring = true).fetchSemanticsNodes().isEmpty() }
            assertTrue(compose.onAllNodesWithText("海报生成失败", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun notificationDeepLinkOpensItsScreenOnTheNextStart() {
        start().use { compose.loginToMain() }
        start { putExtra("sb_deeplink", "share/invite") }.use {
            compose.see("的邀请二维码", 30_000)
        }
    }

    @Test
    fun unknownShareLinkSaysExpiredOnceLoggedIn() {
        start { data = Uri.parse("https://linkhub.example/s/Zz9Zz9Zz") }.use {
            compose.loginToMain()
            compose.see("内容已失效")
        }
    }
}
