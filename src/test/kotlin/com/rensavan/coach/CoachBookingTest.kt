package com.rensavan.coach

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import androidx.compose.ui.test.onNodeWithContentDescription
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.pay.PaidProvider
import com.rensavan.im.idNo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 10: a user finds a coach, picks a published slot and books it (the payment stand-in answers unpaid, so the order waits unpaid); paid orders are cancelled and reviewed. */
@RunWith(RobolectricTestRunner::class)
class CoachBookingTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private val nickname = "教练" + (System.nanoTime() % 100_000)
    private val coach = Peer.create(nickname, "MALE")

    /** The coach, two-factor checked and approved at once, serving where the list looks when the device has no position, at ¥200 a lesson; their coach id. */
    private fun approveCoach(): String {
        coach.call("POST", "kyc/two-factor", """{"certName":"张教练","certNo":"${idNo()}"}""")
        return coach.call(
            "POST", "coaches/apply",
            """{"sportTypes":["TENNIS"],"bio":"网球私教","priceFen":20000,"serviceLat":32.06,"serviceLng":118.78,"serviceAreaText":"鼓楼"}""",
        ).getJSONObject("data").getString("id")
    }

    /** An approved coach with one slot tomorrow; the slot's id. */
    private fun coachWithSlot(): String {
        approveCoach()
        val start = System.currentTimeMillis() / 3_600_000 * 3_600_000 + 26 * 3_600_000L
        return coach.call("POST", "coaches/me/slots", """{"startAtMillis":$start,"endAtMillis":${start + 3_600_000}}""")
            .getJSONObject("data").getString("id")
    }

    private fun openCoachDetail() {
        compose.loginToMain("学员小林")
        compose.onNodeWithText("找教练").scrollIn().performClick()
        compose.scrollListTo(nickname)
        compose.onNodeWithText(nickname).performClick()
        compose.awaitText("教练详情")
        compose.awaitExact("可约")
    }

    @Test
    fun bookAPublishedSlotPaymentAnswersUnpaidAndTheOrderWaitsInMyOrders() {
        coachWithSlot()
        openCoachDetail()
        compose.onNodeWithText("可约").performClick()
        compose.onNodeWithText("预约").performClick()
        compose.awaitText("确认支付")
        compose.awaitText("¥200")
        compose.onAllNodesWithText("支付宝支付").onLast().performClick()
        compose.awaitText("已取消支付")
        compose.openMyOrders(screens = 3, tab = "私教预约")
        compose.awaitText("待支付")
        compose.awaitText("¥200")
    }

    @Test
    fun slotTakenWhileChoosingShowsTheSlotTakenPrompt() {
        val slotId = coachWithSlot()
        openCoachDetail()
        compose.onNodeWithText("可约").performClick()
        Peer.create("抢先的学员", "MALE").call("POST", "coach-orders", """{"slotId":"$slotId"}""")
        compose.onNodeWithText("预约").performClick()
        compose.awaitText("该时段已被预约，请选择其他时段")
    }

    /** Job 57: a booked slot paid through the payment provider, then the paid order cancelled for a full refund. */
    @Test
    fun payABookedSlotThenCancelThePaidOrderForAFullRefund() {
        coachWithSlot()
        openCoachDetail()
        PaidProvider.bind()
        compose.onNodeWithText("可约").performClick()
        compose.onNodeWithText("预约").performClick()
        compose.awaitText("支付宝支付")
        compose.onAllNodesWithText("支付宝支付").onLast().performClick()
        compose.awaitText("我的预约")
        compose.awaitText("已预约")
        compose.onNodeWithText("取消（全退）").performClick()
        compose.awaitText("已退款")
    }

    /** Job 57: an accepted request paid from my orders; the finished lesson is reviewed once. */
    @Test
    fun payAnAcceptedRequestThenReviewTheFinishedLessonOnce() {
        val coachId = approveCoach()
        val me = compose.loginToMain("学员小周")
        PaidProvider.bind()
        // A lesson a few seconds from now, accepted at once; it is over by the time it is paid.
        val start = System.currentTimeMillis() + 3_000
        val request = me.call("POST", "coach-requests", """{"coachId":"$coachId","startAtMillis":$start,"endAtMillis":${start + 1_000}}""")
        coach.call("POST", "coaches/me/requests/${request.getJSONObject("data").getString("id")}/accept")
        Thread.sleep((start + 1_500 - System.currentTimeMillis()).coerceAtLeast(0))
        compose.openMyOrders(screens = 0, tab = "私教预约")
        compose.awaitText("去支付")
        compose.onNodeWithText("去支付").performClick()
        compose.awaitText("支付宝支付")
        compose.onAllNodesWithText("支付宝支付").onLast().performClick()
        compose.awaitText("已完成")
        review()
        compose.awaitText("已完成")
        review()
        compose.awaitText("您已评价过此订单")
    }

    private fun review() {
        compose.onNodeWithText("评价").performClick()
        compose.awaitText("评价教练")
        compose.onNodeWithContentDescription("5 星").performClick()
        compose.onNodeWithText("提交评价").performClick()
    }
}
