package com.rensavan.venue

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.coach.Party
import com.rensavan.coach.awaitExact
import com.rensavan.loginToMain
import com.rensavan.coach.openMyOrders
import com.rensavan.coach.scrollListTo
import com.rensavan.coach.str
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.json.jsonObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 11: a user finds a venue, picks a slot on its grid and orders it; the payment stand-in answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class VenueBookingTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** A venue (where the list looks when the device has no position) with one court priced ¥58 an hour all day. */
    private fun venue(): Pair<Party, String> {
        val owner = Party("馆主" + (System.nanoTime() % 100_000))
        val name = "羽毛球馆" + (System.nanoTime() % 100_000)
        val id = owner.call(
            "POST", "venues",
            """{"name":"$name","sportTypes":["BADMINTON"],"priceMinFen":5800,"priceMaxFen":5800,"lat":32.061,"lng":118.781,"address":"鼓楼区中山路1号"}""",
        ).jsonObject.str("id")
        owner.call("POST", "venues/$id/courts", """{"name":"1号场"}""")
        owner.call(
            "PUT", "venues/$id/price-rules",
            """{"rules":[{"dayKind":"WEEKDAY","startHour":0,"endHour":24,"priceFen":5800},{"dayKind":"WEEKEND","startHour":0,"endHour":24,"priceFen":5800}]}""",
        )
        return owner to name
    }

    @Test
    fun bookASlotOnTheGridPaymentAnswersUnpaidAndTheBookingWaitsInMyOrders() {
        val (_, name) = venue()
        compose.loginToMain()
        compose.onNodeWithText("找场地").scrollIn().performClick()
        compose.scrollListTo(name)
        compose.onNodeWithText(name).performClick()
        compose.awaitText("选场预订")
        compose.onNodeWithText("选场预订").scrollIn().performClick()
        // Tomorrow (the venue's calendar day), so that hours are left whenever the test runs.
        val tomorrow = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1).let { "${it.monthValue}月${it.dayOfMonth}日" }
        compose.awaitText(tomorrow)
        compose.onAllNodesWithText(tomorrow, substring = true)[0].performClick()
        compose.awaitExact("¥58")
        compose.onAllNodesWithText("¥58")[0].performClick()
        compose.onNodeWithText("提交订单", substring = true).performClick()
        compose.awaitText("确认支付")
        compose.onNodeWithText("模拟支付成功").performClick()
        compose.awaitText("当前环境不支持模拟支付")
        compose.openMyOrders(screens = 3, tab = "场馆预订")
        compose.awaitText("待支付")
        compose.awaitText("¥58")
    }
}
