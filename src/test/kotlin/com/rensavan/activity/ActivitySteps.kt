package com.rensavan.activity

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.rensavan.awaitText
import com.rensavan.enterSmsCode
import com.rensavan.im.Peer
import com.rensavan.im.idNo
import com.rensavan.loginNewUser
import com.rensavan.requestSmsCode
import com.rensavan.scrollIn
import java.io.File

/** Identity checked (two-factor, name kept) and one emergency contact: what a signup asks for. */
fun Peer.signupReady(): Peer = apply {
    call("POST", "kyc/two-factor", """{"certName":"王小明","certNo":"${idNo()}","retainIdentity":true}""")
    call("POST", "me/emergency-contacts", """{"name":"王妈妈","phone":"13800138000"}""")
}

/** Identity checked and an Alipay payout account bound: what a paid activity asks of its leader. */
fun Peer.payoutReady(): Peer = apply {
    signupReady()
    call("POST", "me/payout-account", """{"realName":"王小明","idNo":"${idNo()}","alipayAccount":"$phone"}""")
}

/** Signs this (ready) user up to [activityId] as the signup sheet would. */
fun Peer.signUp(activityId: String) {
    val contact = call("GET", "me/emergency-contacts").getJSONObject("data").getJSONArray("contacts").getJSONObject(0).getString("id")
    call("POST", "activities/$activityId/signup",
        """{"disclaimerSigned":true,"disclaimerVersion":"v1","emergencyContactId":"$contact","identityConsent":true}""")
}

/** A published activity of this user's, starting in [startInMs] (a day unless given); its id. */
fun Peer.publish(title: String, feeFen: Int = 0, startInMs: Long = 24 * 3_600_000L, extra: String = ""): String {
    val startAt = System.currentTimeMillis() + startInMs
    return call("POST", "activities", """{"sportCategory":"RUNNING","title":"$title","startAt":$startAt,"feeFen":$feeFen$extra}""")
        .getJSONObject("data").getString("activityId")
}

/** A new user logged in by SMS with a filled profile, left on the main screen. */

/** From the main screen: the activity list, then a free running activity titled [title] published; left on its detail. */
fun ComposeTestRule.publishActivity(title: String) {
    onNodeWithText("组队活动").scrollIn().performClick()
    awaitText("发布")
    onNodeWithText("发布").performClick()
    awaitText("输入标题")
    onAllNodes(hasSetTextAction())[0].performTextInput(title)
    onNodeWithText("选择运动").scrollIn().performClick()
    awaitText("越野跑")
    onAllNodesWithText("跑步").onLast().performClick()
    onNodeWithText("发布活动").scrollIn().performClick()
    awaitText("你发起的")
}

/** Logs [user] (signed up over HTTP, profile filled) into the app by SMS; left on the main screen. */
fun ComposeTestRule.loginAs(user: Peer) {
    val log = File("target/stub-server.log")
    val sent = { log.readLines().count { it.startsWith("SMS code for ${user.phone}: ") } }
    val before = sent()
    requestSmsCode(user.phone)
    waitUntil(15_000) { sent() > before }
    enterSmsCode(log.readLines().last { it.startsWith("SMS code for ${user.phone}: ") }.substringAfterLast(' ').trim())
    awaitText("首页")
}

/** From the main screen to the detail of the listed activity titled [title]. */
fun ComposeTestRule.openListed(title: String) {
    onNodeWithText("组队活动").scrollIn().performClick()
    awaitText(title)
    onNodeWithText(title).performClick()
}

/** On an activity's detail: the signup sheet with identity consent and the disclaimer given. */
fun ComposeTestRule.fillSignupSheet(cta: String = "立即报名") {
    awaitText(cta)
    onNodeWithText(cta).performClick()
    awaitText("已实名")
    onNodeWithText("我同意将实名姓名", substring = true).scrollIn().performClick()
    onNodeWithText("已阅读并同意《组队活动免责声明》").scrollIn().performClick()
    awaitText("我已阅读并同意")
    onNodeWithText("我已阅读并同意").performClick()
}
