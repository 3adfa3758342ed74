package com.rensavan

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.im.Peer
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import java.io.File

/** A phone number no other test uses: the backend replacement keeps its users until it restarts. */
fun newPhone(): String = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

/** The code the backend replacement sent to [phone] (its SMS stand-in prints codes to its log). */
fun smsCode(phone: String): String? =
    File("target/stub-server.log").takeIf { it.exists() }?.readLines()
        ?.lastOrNull { it.startsWith("SMS code for $phone: ") }?.substringAfterLast(' ')?.trim()

/** From the privacy dialog through the login screen to the SMS screen, where [phone] asks for a code. */
fun ComposeTestRule.requestSmsCode(phone: String) {
    awaitText("隐私保护提示")
    onNodeWithText("同意并继续").performClick()
    awaitText("手机号登录")
    onNodeWithText("已阅读并同意").performClick()
    onNodeWithText("手机号登录").performClick()
    awaitText("获取验证码")
    onAllNodes(hasSetTextAction())[0].performTextInput(phone)
    onNodeWithText("获取验证码").performClick()
}

/** Types a code into the SMS screen's code field (the screen logs in once six digits are in). */
fun ComposeTestRule.enterSmsCode(code: String) {
    onAllNodes(hasSetTextAction())[1].performTextInput(code)
}

/** A new user logged in by SMS, left on the profile-setup screen. */
fun ComposeTestRule.loginNewUser(phone: String = newPhone()): String {
    requestSmsCode(phone)
    waitUntil(15_000) { smsCode(phone) != null }
    enterSmsCode(smsCode(phone)!!)
    awaitText("完善资料")
    return phone
}

/** On the profile-setup screen: nickname, gender (女生/男生) and the city 上海, then 开始. */
fun ComposeTestRule.fillProfile(nickname: String, gender: String) {
    onAllNodes(hasSetTextAction())[0].performTextInput(nickname)
    onNodeWithText(gender).performClick()
    onNodeWithText("上海").scrollIn().performClick()
    onNodeWithText("开始").scrollIn().performClick()
}

/**
 * A new user logged in by SMS with the profile set up (nickname, gender, 上海), on the main screen past its first-use
 * safety notice; returns them as a [Peer]. [verified]: the user passed the two-factor identity check before finishing
 * the profile (the app reads the level from it).
 */
fun ComposeTestRule.loginToMain(nickname: String = "晨跑小王", female: Boolean = true, verified: Boolean = false): Peer {
    val phone = loginNewUser()
    val me = Peer(runBlocking { GlobalContext.get().get<TokenStore>().accessToken()!! }, phone)
    if (verified) me.verify()
    fillProfile(nickname, if (female) "女生" else "男生")
    awaitText("首页")
    dismissSafetyNotice()
    return me
}

/** The first-use safety notice comes up over home once after registering, sometimes a moment later. */
fun ComposeTestRule.dismissSafetyNotice() {
    runCatching { awaitText("我知道了", 3_000); onNodeWithText("我知道了").performClick() }
}
