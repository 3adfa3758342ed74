/*
 * Checks another user's profile reached through search, driven in Robolectric. Each test creates a
 * peer with a varied nickname, logs in as a male user "跑者小周", opens that peer's profile with
 * openProfileOf and waits for "TA 还没有公开动态" before acting on it. openProfileOf types the nickname
 * into the search field and submits it. It then waits until the nickname appears at least twice
 * and clicks the first match that is not the text field.
 */
package com.rensavan.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 9: another user's profile, found by search: report, and the verification an application needs. */
/** From the main screen: search → the profile of the user [nickname] (the found user shows beside the query typed in the field). */
fun ComposeTestRule.openProfileOf(nickname: String) {
    onNodeWithText("搜运动 / 搭子 / 场馆").performClick()
    // onNode demands exactly one match, so the search screen must show a single editable field at
    // this point.
    onNode(hasSetTextAction()).performTextInput(nickname)
    onNode(hasSetTextAction()).performImeAction()
    // Two matches are needed because the typed query in the field matches too. For example, the
    // field "阿杰1234" plus one result row gives 2. The unmerged tree counts texts that sit inside
    // merged rows.
    waitUntil(15_000) { onAllNodesWithText(nickname, useUnmergedTree = true).fetchSemanticsNodes().size >= 2 }
    // Leaving out the editable field leaves the result rows; index 0 takes the first if several
    // show the name.
    onAllNodes(hasText(nickname) and hasSetTextAction().not())[0].performClick()
}

@RunWith(RobolectricTestRunner::class)
class OtherProfileTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun reportAnotherUser() {
        // nanoTime modulo 10,000 gives a suffix from 0 to 9999, so names vary between runs, though
        // two runs can still share one.
        val nick = "阿杰" + System.nanoTime() % 10_000
        Peer.create(nick)
        compose.loginToMain("跑者小周", female = false)
        compose.openProfileOf(nick)
        compose.awaitText("TA 还没有公开动态")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("举报 TA").performClick()
        compose.onNodeWithText("垃圾广告").performClick()
        compose.onNodeWithText("提交举报").performClick()
        // A report sent closes the profile, back to the search.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("个人主页").fetchSemanticsNodes().isEmpty() }
        compose.awaitText("搜索")
    }

    @Test
    fun applyingToAFemaleUserAsksForRealPersonVerificationFirst() {
        val nick = "小林" + System.nanoTime() % 10_000
        Peer.create(nick)
        compose.loginToMain("跑者小周", female = false)
        compose.openProfileOf(nick)
        compose.awaitText("TA 还没有公开动态")
        // The invite button leads to the verification prompt checked by the next two waits, not to
        // an application.
        compose.onNodeWithText("邀 TA 一起运动").performClick()
        compose.awaitText("完成真人验证")
        compose.awaitText("去认证")
    }
}
