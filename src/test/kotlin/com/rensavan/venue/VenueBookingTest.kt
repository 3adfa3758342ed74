package com.rensavan.venue

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.coach.Party
import com.rensavan.coach.awaitExact
import com.rensavan.coach.loginToMain
import com.rensavan.coach.str
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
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
    fun bookASlotOnTheGridAndPaymentAnswersUnpaid() {
        val (_, name) = venue()
        compose.loginToMain()
        compose.onNodeWithText("找场地").scrollIn().performClick()
        compose.awaitText(name)
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
        compose.awaitText("选场预订")
        compose.onNodeWithText("选场预订").scrollIn().performClick()
        compose.awaitExact("¥58")
        compose.onAllNodesWithText("¥58")[0].performClick()
        compose.onNodeWithText("提交订单", substring = true).performClick()
        compose.awaitText("确认支付")
        compose.onNodeWithText("模拟支付成功").performClick()
        compose.awaitText("当前环境不支持模拟支付")
    }
}
