package com.rensavan.share

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rensavan.android.MainActivity
import com.rensavan.awaitText
import com.rensavan.installManifestProviders
import com.rensavan.scrollIn
import com.rensavan.shell.loginToMain
import com.rensavan.shell.see
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Issue 14: invite friends, share links and notification deep links, each from a start of MainActivity. */
@RunWith(RobolectricTestRunner::class)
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
            compose.onNodeWithText("邀请好友").scrollIn().performClick()
            compose.see("我的邀请二维码")
            compose.see("复制链接")
        }
    }

    @Test
    fun notificationDeepLinkOpensItsScreenOnTheNextStart() {
        start().use { compose.loginToMain() }
        start { putExtra("sb_deeplink", "share/invite") }.use {
            compose.see("我的邀请二维码", 30_000)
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
