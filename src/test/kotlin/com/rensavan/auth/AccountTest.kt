/*
 * UI tests under Robolectric of SMS login and the account's lifecycle: a new user reaches the main
 * screen with a nickname, deletes the account, and the SMS step rejects a bad phone and a wrong
 * code. smsCode(phone) reads the code sent to a phone and is null while none has been sent.
 */
package com.rensavan.auth

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.enterSmsCode
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.newPhone
import com.rensavan.requestSmsCode
import com.rensavan.scrollIn
import com.rensavan.smsCode
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 3: SMS login and first-time profile setup against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun newUserLogsInBySmsAndSetsUpProfileToMain() {
        compose.loginToMain(nickname = "晨跑小王")
        compose.onNodeWithText("我的").performClick()
        // The nickname given at setup shows on the profile tab.
        compose.awaitText("晨跑小王")
    }

    @Test
    fun deletingTheAccountReturnsToLogin() {
        compose.loginToMain()
        compose.onNodeWithText("我的").performClick()
        compose.awaitText("我的工作台")
        compose.onNodeWithContentDescription("设置").performClick()
        compose.onNodeWithText("账号设置").scrollIn().performClick()
        compose.onNodeWithText("注销账号").scrollIn().performClick()
        compose.onNodeWithText("确认注销").performClick()
        // Deleting the account returns to the login screen.
        compose.awaitText("登录后找到你的运动搭子")
    }

    @Test
    fun phoneNotStartingWithOneIsRefusedBeforeAnyCodeIsSent() {
        // Swaps the first digit for 2; the app rejects the number, and no code has been sent for
        // it.
        val phone = "2" + newPhone().drop(1)
        compose.requestSmsCode(phone)
        compose.awaitText("请输入正确的 11 位手机号")
        assertNull(smsCode(phone))
    }

    @Test
    fun wrongCodeShowsTheError() {
        val phone = newPhone()
        compose.requestSmsCode(phone)
        compose.waitUntil(15_000) { smsCode(phone) != null }
        // Each digit goes up by one and 9 wraps to 0, so 482913 becomes 593024 and no digit
        // matches the real code.
        val wrong = smsCode(phone)!!.map { if (it == '9') '0' else it + 1 }.joinToString("")
        compose.enterSmsCode(wrong)
        compose.awaitText("验证码错误")
    }
}
