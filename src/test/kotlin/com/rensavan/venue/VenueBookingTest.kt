package com.rensavan.venue

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.coach.awaitExact
import com.rensavan.loginToMain
import com.rensavan.coach.openMyOrders
import com.rensavan.coach.scrollListTo
import com.rensavan.im.Peer
import com.rensavan.newAppCompose
import com.rensavan.pay.PaidProvider
import com.rensavan.scrollIn
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 11: a user finds a venue, picks a slot on its grid and orders it; the payment stand-in answers unpaid, the provider played by the test pays. */
@RunWith(RobolectricTestRunner::class)
class VenueBookingTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** A venue (where the list looks when the device has no position) with one court priced ¥58 an hour all day. */
    private fun venue(): Pair<Peer, String> {
        val owner = Peer.create("馆主" + (System.nanoTime() % 100_000), "MALE")
        val name = "羽毛球馆" + (System.nanoTime() % 100_000)
        val id = owner.call(
            "POST", "venues",
            """{"name":"$name","sportTypes":["BADMINTON"],"priceMinFen":5800,"priceMaxFen":5800,"lat":32.061,"lng":118.781,"address":"鼓楼区中山路1号"}""",
        ).getJSONObject("data").getString("id")
        owner.call("POST", "venues/$id/courts", """{"name":"1号场"}""")
        owner.call(
            "PUT", "venues/$id/price-rules",
            """{"rules":[{"dayKind":"WEEKDAY","startHour":0,"endHour":24,"priceFen":5800},{"dayKind":"WEEKEND","startHour":0,"endHour":24,"priceFen":5800}]}""",
        )
        return owner to name
    }

    /** From a new user's main screen: [name]'s first ¥58 hour tomorrow ordered (the venue's calendar day, so that hours are left whenever the test runs). */
    private fun orderTomorrow(name: String) {
        compose.onNodeWithText("找场地").scrollIn().performClick()
        compose.scrollListTo(name)
        compose.onNodeWithText(name).performClick()
        compose.awaitText("选场预订")
        compose.onNodeWithText("选场预订").scrollIn().performClick()
        val tomorrow = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1).let { "${it.monthValue}月${it.dayOfMonth}日" }
        compose.awaitText(tomorrow)
        compose.onAllNodesWithText(tomorrow, substring = true)[0].performClick()
        compose.awaitExact("¥58")
        compose.onAllNodesWithText("¥58")[0].performClick()
        compose.onNodeWithText("提交订单", substring = true).performClick()
        compose.awaitText("确认支付")
    }

    @Test
    fun bookASlotOnTheGridPaymentAnswersUnpaidAndTheBookingWaitsInMyOrders() {
        val (_, name) = venue()
        compose.loginToMain()
        orderTomorrow(name)
        compose.onAllNodesWithText("支付宝支付").onLast().performClick()
        compose.awaitText("已取消支付")
        compose.openMyOrders(screens = 3, tab = "场馆预订")
        compose.awaitText("待支付")
        compose.awaitText("¥58")
    }

    /** Job 61: a booking paid through the payment provider shows booked, then is cancelled and refunded. */
    @Test
    fun payABookingThenCancelItForARefund() {
        val (_, name) = venue()
        compose.loginToMain()
        PaidProvider.bind()
        orderTomorrow(name)
        compose.onAllNodesWithText("支付宝支付").onLast().performClick()
        compose.awaitText("我的预订")
        compose.awaitText("已预订")
        compose.onNodeWithText("取消预订").scrollIn().performClick()
        compose.onNodeWithText("确认取消").performClick()
        compose.awaitText("已退 ¥")
    }
}
