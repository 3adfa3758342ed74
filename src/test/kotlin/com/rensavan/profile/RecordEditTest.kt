package com.rensavan.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.screenTexts
import com.rensavan.scrollIn
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.URI

/** Issue 9: a record of my wall opened in its detail, enriched (text, a photo) and deleted. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordEditTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** Waits for [text]; a timeout names what the screen shows instead. */
    private fun see(text: String) = try { compose.awaitText(text) } catch (e: Throwable) {
        throw AssertionError("「$text」 not on screen: ${compose.screenTexts()}", e)
    }

    /** A new user on 我的 with one posted record reading [text]. */
    private fun postRecord(text: String): Peer {
        val me = compose.loginToMain("球场阿哲", female = false)
        compose.onAllNodesWithText("我的")[0].performClick()
        see("发出的邀请")
        compose.onNodeWithContentDescription("发布动态").performClick()
        see("发动态")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(text)
        compose.onNodeWithText("发布").performClick()
        // Back on the wall (the composer's own field holds the text too).
        see("发出的邀请")
        see(text)
        return me
    }

    /** Long press on the record reading [text] → 编辑: the record's edit screen. */
    private fun editRecord(text: String) {
        compose.onNodeWithText(text).performTouchInput { longClick() }
        see("删除动态")
        compose.onNodeWithText("编辑").performClick()
        see("编辑动态")
    }

    @Test
    fun openMyRecordDetail() {
        postRecord("傍晚江边慢跑五公里")
        compose.onNodeWithText("傍晚江边慢跑五公里").performClick()
        see("动态详情")
        see("球场阿哲")
    }

    @Test
    fun enrichMyRecordThenDeleteIt() {
        postRecord("周末羽毛球两小时")
        editRecord("周末羽毛球两小时")
        compose.onNode(hasSetTextAction() and hasText("周末羽毛球两小时")).performTextReplacement("周末羽毛球两小时，赢了三局")
        compose.onNodeWithText("保存到这条记录").scrollIn().performClick()
        // Back on the wall (the edit screen's own field holds the text too).
        see("发出的邀请")
        see("周末羽毛球两小时，赢了三局")

        editRecord("周末羽毛球两小时，赢了三局")
        compose.onNodeWithContentDescription("删除记录").performClick()
        see("删除这条记录？")
        compose.onNodeWithText("删除").performClick()
        see("还没有动态")
    }

    @Test
    fun photoAddedToARecordIsUploadedAndKept() {
        val me = postRecord("晨泳一千米")
        editRecord("晨泳一千米")
        compose.onNodeWithContentDescription("添加图片").scrollIn().performClick()
        compose.answerPickerWithPhoto()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("图片 1").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("保存到这条记录").scrollIn().performClick()
        see("发出的邀请")
        // The record keeps the uploaded photo's URL, where the replacement serves the JPEG the app made of it.
        val record = me.call("GET", "me/records").getJSONObject("data").getJSONArray("records").getJSONObject(0)
        val served = URI(record.getJSONArray("imageUrls").getString(0)).toURL().readBytes()
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), served.copyOf(2))
    }
}
