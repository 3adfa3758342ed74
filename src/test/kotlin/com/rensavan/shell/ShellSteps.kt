package com.rensavan.shell

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rensavan.awaitText
import com.rensavan.screenTexts
import com.rensavan.loginNewUser
import com.rensavan.scrollIn

/** A new user logged in by SMS and through profile setup (as auth/AccountTest does), left on the main screen. */
fun ComposeTestRule.loginToMain(nickname: String = "动者" + (System.nanoTime() % 10_000)): String {
    loginNewUser()
    onAllNodes(hasSetTextAction())[0].performTextInput(nickname)
    onNodeWithText("女生").performClick()
    onNodeWithText("上海").scrollIn().performClick()
    onNodeWithText("开始").scrollIn().performClick()
    awaitText("首页")
    return nickname
}

/** TEMP debug. */
fun ComposeTestRule.see(text: String, millis: Long = 15_000) {
    try { awaitText(text, millis) } catch (e: Throwable) {
        println("DUMP waiting for $text: " + screenTexts().joinToString(" | ")); throw e
    }
}
