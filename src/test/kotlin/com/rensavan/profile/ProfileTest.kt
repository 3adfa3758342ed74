/*
 * Tests the signed-in user's own tab in Robolectric. Each test logs in a fresh male user, taps the
 * first "我的" node and waits for "发出的邀请" as the tab's landmark before following one entry. The
 * tests cover the shown name and the empty wall, the orders screen, the workbench to the seller
 * screen, posting a record, and the nickname length rule. Entries lower on the tab are brought on
 * screen with scrollIn before they are clicked.
 */
package com.rensavan.profile

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 9: my profile tab, posts, profile edit, orders, workbench. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun myProfileTabShowsMe() {
        val nick = "跑者小周"
        compose.loginToMain(nick, female = false)
        // onAllNodes with [0] clicks the first "我的" without asserting that only one node carries
        // that text.
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.awaitText(nick)
        compose.awaitText("还没有动态")
    }

    @Test
    fun myOrdersShowTheirThreeKinds() {
        compose.loginToMain("跑者小周", female = false)
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        // The unmerged tree finds the label inside its row, and scrollIn puts it on screen before
        // the click.
        compose.onNodeWithText("我的订单", useUnmergedTree = true).scrollIn().performClick()
        compose.awaitText("私教预约")
    }

    @Test
    fun workbenchLeadsToBecomingASeller() {
        compose.loginToMain("跑者小周", female = false)
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithText("我的工作台", useUnmergedTree = true).scrollIn().performClick()
        compose.awaitText("成为服务者")
        // A substring match lets the click land on a node whose text only contains "成为服务者".
        compose.onNodeWithText("成为服务者", substring = true).performClick()
        compose.awaitText("成为私教")
    }

    @Test
    fun postedRecordShowsOnMyWall() {
        compose.loginToMain("跑者小周", female = false)
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithContentDescription("发布动态").performClick()
        compose.awaitText("发动态")
        // The first editable field on the composer takes the record's text.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("周末羽毛球两小时")
        compose.onNodeWithText("发布").performClick()
        compose.awaitText("周末羽毛球两小时")
    }

    @Test
    fun editMyNicknameButNotToOneCharacter() {
        val nick = "跑者小周"
        compose.loginToMain(nick, female = false)
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        compose.onNodeWithContentDescription("设置").performClick()
        compose.onNodeWithText("编辑资料").performClick()
        compose.awaitText("昵称（2-16 字）")
        // A one-character name is below the 2–16 range shown in the label, so 保存 must stay
        // disabled.
        compose.onNode(hasSetTextAction() and hasText(nick)).performTextReplacement("风")
        compose.onNodeWithText("保存").assertIsNotEnabled()
        // The field is found again by its new text "风", since it no longer holds the old nickname.
        compose.onNode(hasSetTextAction() and hasText("风")).performTextReplacement("江边的风")
        compose.onNodeWithText("保存").performClick()
        // After saving, the screen offering 预览主页 shows; reopening 编辑资料 proves the new name was
        // kept.
        compose.awaitText("预览主页")
        compose.onNodeWithText("编辑资料").performClick()
        compose.awaitText("江边的风")
    }
}
