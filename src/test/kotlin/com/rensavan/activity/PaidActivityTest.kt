/*
 * UI tests of paid activities under Robolectric, from the member paying to the leader's income and
 * payout account. paidActivity publishes a ¥30 activity as a payout-ready leader; paidSignup
 * places an order over HTTP and hands its order string to notifyPaid, so the member has already
 * paid before the app opens. Whether PaidProvider is bound decides whether the app's own payment
 * completes or ends cancelled. title ties the listed activity to this test.
 */
package com.rensavan.activity

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.coach.awaitExact
import com.rensavan.im.Peer
import com.rensavan.im.idNo
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.pay.PaidProvider
import com.rensavan.pay.notifyPaid
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs 16, 18 and 20: a member pays for a paid activity and sees the result; a paid member opens the order and contacts
 * support; the leader sees the income, and a leader-to-be binds and unbinds the payout account.
 */
@RunWith(RobolectricTestRunner::class)
class PaidActivityTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private val title = "夜跑训练营" + System.nanoTime() % 100_000

    /**
     * Created on first use, once per test object, so a test that never touches the leader creates
     * none.
     */
    private val leader by lazy { Peer.create("领队阿杰", "MALE") }

    /**
     * 3000 fen is ¥30; the refund policy JSON is spliced in after feeFen: 100% from 48 h, 70% from
     * 24 h and nothing after that.
     */
    private fun paidActivity(): String =
        leader.payoutReady().publish(title, feeFen = 3000, extra = ""","refundPolicy":{"tiers":[{"h":48,"p":100},{"h":24,"p":70}],"rest":0}""")

    /** [member] signs up to [activityId] and pays: the test, as the payment provider, notifies the server. */
    private fun paidSignup(activityId: String, member: Peer) {
        // The first emergency contact, which signupReady added, is needed for the order body.
        val contact = member.call("GET", "me/emergency-contacts").getJSONObject("data").getJSONArray("contacts").getJSONObject(0).getString("id")
        val placed = member.call("POST", "activities/$activityId/orders",
            """{"disclaimerSigned":true,"disclaimerVersion":"v1","emergencyContactId":"$contact","identityConsent":true}""")
        // The prepay's order string is passed to notifyPaid, which reports the order as paid to
        // the server.
        notifyPaid(placed.getJSONObject("data").getJSONObject("prepay").getJSONObject("prepayParams").getString("orderStr"))
    }

    private fun openMore(action: String) {
        // assertExists throws while the menu is missing; runCatching turns that into false, so
        // waitUntil retries for up to 15 s.
        compose.waitUntil(15_000) { runCatching { compose.onNodeWithContentDescription("更多").assertExists() }.isSuccess }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText(action).performClick()
    }

    @Test
    fun memberPaysThroughTheProviderAndSeesTheResult() {
        paidActivity()
        compose.loginAs(Peer.create("跑友小周", "MALE").signupReady())
        // Bound before paying, so the app's payment completes; the next test leaves it unbound and
        // the payment ends cancelled.
        PaidProvider.bind()
        compose.openListed(title)
        compose.fillSignupSheet("报名并支付")
        // substring, because the pay button's text continues with the amount.
        compose.onNodeWithText("支付 ", substring = true).scrollIn().performClick()
        compose.awaitText("你已报名，到时见！", 20_000)
        // ¥30 is the 3000 fen fee.
        compose.awaitText("报名成功 · 已付 ¥30")
    }

    @Test
    fun withoutThePaymentTheAppsPayTaskCancelsAndThePlaceIsHeld() {
        paidActivity()
        compose.loginAs(Peer.create("跑友小吴", "MALE").signupReady())
        compose.openListed(title)
        compose.fillSignupSheet("报名并支付")
        compose.onNodeWithText("支付 ", substring = true).scrollIn().performClick()
        // Without payment, the order keeps the place until a time shown after this text.
        compose.awaitText("已取消支付，名额为你保留到", 20_000)
    }

    @Test
    fun paidMemberOpensTheOrderDetailAndContactsSupport() {
        val member = Peer.create("跑友小郑", "MALE").signupReady()
        paidSignup(paidActivity(), member)
        compose.loginAs(member)
        compose.openListed(title)
        openMore("查看订单")
        compose.awaitText("已支付 · PAID")
        compose.onNodeWithText("联系嗒搭客服").scrollIn().performClick()
        // awaitExact matches the whole text, not the longer label that contains it.
        compose.awaitExact("嗒搭客服")
    }

    @Test
    fun leaderSeesThePaidMemberInTheIncome() {
        paidSignup(paidActivity(), Peer.create("跑友小郑", "MALE").signupReady())
        compose.loginAs(leader)
        compose.openListed(title)
        openMore("收入与结算")
        compose.awaitText("跑友小郑")
        // ¥30 paid, less the 10% platform fee.
        compose.awaitText("¥27.00")
    }

    @Test
    fun leaderToBeBindsThePayoutAccountFromThePublishScreenThenUnbindsIt() {
        compose.loginToMain("领队小满", verified = true)
        compose.onNodeWithText("组队活动").scrollIn().performClick()
        compose.awaitText("发布")
        compose.onNodeWithText("发布").performClick()
        compose.awaitText("免费报名")
        // The paid switch (off; the other switch beside it, auto-confirm, is on).
        compose.onNode(isToggleable() and isOff() and hasAnySibling(hasText("免费报名"))).scrollIn().performClick()
        compose.awaitText("去绑定 →")
        compose.onNodeWithText("去绑定 →").scrollIn().performClick()
        compose.awaitText("绑定收款支付宝")
        // The form's three text fields take the real name, the id number and the phone, in that
        // order.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("测试用户")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(idNo())
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("13800138000")
        compose.onNodeWithText("提交").performClick()
        // The first submit is held until the agreement is accepted.
        compose.awaitText("请先阅读并同意《收款与分账服务说明》")
        // onNode needs a single match, so the agreement toggle must be the only toggleable node on
        // this form.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("提交").performClick()
        compose.awaitText("更换 →")
        compose.onNodeWithText("更换 →").scrollIn().performClick()
        compose.awaitText("已绑定支付宝")
        // The phone entered, 13800138000, appears masked, keeping its first three and last four
        // digits.
        compose.awaitText("138****8000")
        compose.onNodeWithText("解绑").performClick()
        // Unbinding returns to the empty bind form.
        compose.awaitText("绑定收款支付宝")
    }
}
