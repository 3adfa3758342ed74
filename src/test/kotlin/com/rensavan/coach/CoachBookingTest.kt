package com.rensavan.coach

import com.rensavan.loginToMain
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import kotlinx.serialization.json.jsonObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 10: a user finds a coach, picks a published slot and books it; the payment stand-in answers unpaid, so the order waits unpaid. */
@RunWith(RobolectricTestRunner::class)
class CoachBookingTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** A coach (two-factor checked, approved at once) serving where the list looks when the device has no position, with one slot tomorrow. */
    private fun coachWithSlot(): Triple<Party, String, String> {
        val coach = Party("教练" + (System.nanoTime() % 100_000))
        coach.call("POST", "kyc/two-factor", """{"certName":"张教练","certNo":"${idNumber()}"}""")
        val id = coach.call(
            "POST", "coaches/apply",
            """{"sportTypes":["TENNIS"],"bio":"网球私教","priceFen":20000,"serviceLat":32.06,"serviceLng":118.78,"serviceAreaText":"鼓楼"}""",
        ).jsonObject.str("id")
        val start = System.currentTimeMillis() / 3_600_000 * 3_600_000 + 26 * 3_600_000L
        val slot = coach.call("POST", "coaches/me/slots", """{"startAtMillis":$start,"endAtMillis":${start + 3_600_000}}""")
        return Triple(coach, id, slot.jsonObject.str("id"))
    }

    private fun openCoachDetail(nickname: String) {
        compose.loginToMain()
        compose.onNodeWithText("找教练").scrollIn().performClick()
        compose.scrollListTo(nickname)
        compose.onNodeWithText(nickname).performClick()
        compose.awaitText("教练详情")
        compose.awaitExact("可约")
    }

    @Test
    fun bookAPublishedSlotPaymentAnswersUnpaidAndTheOrderWaitsInMyOrders() {
        val (coach) = coachWithSlot()
        openCoachDetail(coach.nickname)
        compose.onNodeWithText("可约").performClick()
        compose.onNodeWithText("预约").performClick()
        compose.awaitText("确认支付")
        compose.awaitText("¥200")
        compose.onNodeWithText("模拟支付成功").performClick()
        compose.awaitText("当前环境不支持模拟支付")
        compose.openMyOrders(screens = 3, tab = "私教预约")
        compose.awaitText("待支付")
        compose.awaitText("¥200")
    }

    @Test
    fun slotTakenWhileChoosingShowsTheSlotTakenPrompt() {
        val (coach, _, slotId) = coachWithSlot()
        openCoachDetail(coach.nickname)
        compose.onNodeWithText("可约").performClick()
        Party("抢先的学员").call("POST", "coach-orders", """{"slotId":"$slotId"}""")
        compose.onNodeWithText("预约").performClick()
        compose.awaitText("该时段已被预约，请选择其他时段")
    }
}
