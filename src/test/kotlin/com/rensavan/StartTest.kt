package com.rensavan

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 2: the start. Privacy consent first; agree leads through the splash to login, disagree leaves. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun agreeGoesThroughSplashToLogin() {
        compose.awaitText("隐私保护提示")
        compose.onNodeWithText("同意并继续").performClick()
        compose.awaitText("登录后找到你的运动搭子")
        // The one-click login service is unavailable here, so the screen offers SMS login instead.
        compose.awaitText("本机号码一键登录当前不可用")
        compose.awaitText("手机号登录")
    }

    @Test
    fun disagreeExits() {
        compose.awaitText("隐私保护提示")
        compose.onNodeWithText("不同意").performClick()
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
    }
}
