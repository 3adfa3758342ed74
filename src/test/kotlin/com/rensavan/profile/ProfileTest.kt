package com.rensavan.profile

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.newAppCompose
import com.rensavan.screenTexts
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 9: my profile tab, orders, workbench. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private fun dbg(block: () -> Unit) = try { block() } catch (e: Throwable) { println("SCREEN: " + compose.screenTexts()); throw e }

    @Test
    fun myProfileTabShowsMe() = dbg {
        val nick = compose.loginToMain()
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.awaitText(nick)
        compose.awaitText("还没有动态")
    }

    @Test
    fun myOrders() = dbg {
        compose.loginToMain()
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithText("我的订单", useUnmergedTree = true).scrollIn().performClick()
        compose.awaitText("私教预约")
        println("SCREEN: " + compose.screenTexts())
    }

    @Test
    fun workbenchBecomeSeller() = dbg {
        compose.loginToMain()
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithText("我的工作台", useUnmergedTree = true).scrollIn().performClick()
        compose.awaitText("成为服务者")
        println("SCREEN: " + compose.screenTexts())
        compose.onNodeWithText("成为服务者", substring = true).performClick()
        compose.awaitText("成为私教")
    }

    @Test
    fun postRecord() = dbg {
        compose.loginToMain()
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithText("发布动态", useUnmergedTree = true).scrollIn().performClick()
        Thread.sleep(2000)
        println("SCREEN: " + compose.screenTexts())
    }
}
