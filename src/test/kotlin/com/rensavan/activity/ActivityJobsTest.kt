package com.rensavan.activity

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6: activities and races, each job from the start against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ActivityJobsTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private val tag = System.nanoTime() % 100_000

    private fun gone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun leaderPublishesAnActivityThenFindsItInTheListBySport() {
        compose.loginToMain()
        compose.publishActivity("滨江晨跑$tag")
        compose.awaitText("滨江晨跑$tag")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.awaitText("滨江晨跑$tag")
        compose.onNodeWithText("徒步").performClick()
        gone("滨江晨跑$tag")
        compose.onNodeWithText("跑步").performClick()
        compose.awaitText("滨江晨跑$tag")
    }

    @Test
    fun memberSignsUpToAFreeActivityAndCancels() {
        val title = "周末徒步$tag"
        StubUser().publish(title)
        compose.loginAs(StubUser(nickname = "跑友小李").verify())
        compose.openListed(title)
        compose.fillSignupSheet()
        compose.onAllNodesWithText("确认报名").onLast().performClick()
        compose.awaitText("已报名")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("取消报名").performClick()
        compose.onNodeWithText("确认取消").performClick()
        compose.awaitText("立即报名")
    }

    @Test
    fun memberSignsUpToAPaidActivityAndTheUnpaidOrderHoldsThePlace() {
        val title = "夜跑训练营$tag"
        StubUser().payoutReady().publish(title, feeFen = 3000, extra = ""","refundPolicy":{"tiers":[{"h":48,"p":100},{"h":24,"p":70}],"rest":0}""")
        compose.loginAs(StubUser(nickname = "跑友小周").verify())
        compose.openListed(title)
        compose.fillSignupSheet("报名并支付")
        compose.onNodeWithText("支付 ", substring = true).scrollIn().performClick()
        compose.awaitText("支付确认中，请稍后在订单里查看", 20_000)
        compose.onNodeWithContentDescription("关闭").performClick()
        compose.awaitText("继续支付")
    }

    @Test
    fun myActivitiesListsWhatILed() {
        compose.loginToMain()
        compose.publishActivity("周日骑行$tag")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("我的活动").scrollIn().performClick()
        compose.onNodeWithText("我发起的").performClick()
        compose.awaitText("周日骑行$tag")
    }
}
