package com.rensavan.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rensavan.awaitText
import com.rensavan.loginNewUser
import com.rensavan.scrollIn

/** A new user logged in by SMS and through profile setup (as auth/AccountTest does), left on the main screen. */
fun ComposeTestRule.loginToMain(nickname: String = "跑者" + (System.nanoTime() % 10_000)): String {
    loginNewUser()
    onAllNodes(hasSetTextAction())[0].performTextInput(nickname)
    onNodeWithText("男生").performClick()
    onNodeWithText("上海").scrollIn().performClick()
    onNodeWithText("开始").scrollIn().performClick()
    awaitText("首页")
    // New users get the safety notice sheet over the main screen once.
    awaitText("我知道了")
    onNodeWithText("我知道了").performClick()
    waitUntil(5_000) { onAllNodesWithText("我知道了").fetchSemanticsNodes().isEmpty() }
    waitForIdle()
    return nickname
}
