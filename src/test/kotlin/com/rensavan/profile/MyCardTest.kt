package com.rensavan.profile

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.screenTexts
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.URI

/** Issue 9: my avatar changed through the crop editor and the upload path, then my card previewed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyCardTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** Waits for [text]; a timeout names what the screen shows instead. */
    private fun see(text: String) = try { compose.awaitText(text) } catch (e: Throwable) {
        throw AssertionError("「$text」 not on screen: ${compose.screenTexts()}", e)
    }

    private fun Peer.avatarUrl(): String? =
        call("GET", "users/me").getJSONObject("data").optString("avatarUrl").takeIf { it.isNotBlank() && it != "null" }

    @Test
    fun changeMyAvatarThenPreviewMyCard() {
        val me = compose.loginToMain("鹿鸣", female = true)
        compose.onAllNodesWithText("我的")[0].performClick()
        see("发出的邀请")
        compose.onNodeWithText("鹿", useUnmergedTree = true).performClick()
        compose.answerPickerWithPhoto()
        see("编辑头像")
        see("完成")
        compose.onNodeWithText("完成").performClick()
        // The editor closes once the avatar is saved.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("发出的邀请").fetchSemanticsNodes().isNotEmpty() }
        see("发出的邀请")
        // The replacement serves back the JPEG the editor encoded, at the URL the upload confirmed.
        val served = URI(me.avatarUrl()!!).toURL().readBytes()
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), served.copyOf(2))

        compose.onNodeWithContentDescription("设置").performClick()
        compose.onNodeWithText("预览主页").performClick()
        see("预览中 · 这是别人看到的你")
        see("鹿鸣")
    }
}
