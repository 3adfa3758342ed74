/*
 * Drives the venue operator's side of the app: registering and editing a venue through its form,
 * entering venue mode and switching its tabs, adding a court with prices and closing a slot,
 * posting to the venue page, checking in a paid booking by QR code, and reading earnings in
 * account settings. operatorInVenueMode logs in, creates a venue over HTTP as that user and enters
 * venue mode from the workbench. paidBooking then gives that venue a court and prices, and has a
 * second user book and pay over HTTP. Pickers and the camera are answered by the test: answerPick
 * returns a result to the activity last started for a result, and the QrScanSource taken from Koin
 * is offered a code before each scan.
 */
package com.rensavan.venue

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rensavan.AppCompose
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.coach.awaitExact
import com.rensavan.coach.back
import com.rensavan.coach.scrollListTo
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.pay.notifyPaid
import com.rensavan.scrollIn
import com.rensavan.feature.venue.operate.scan.QrScanSource
import java.awt.image.BufferedImage
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import java.io.File
import javax.imageio.ImageIO
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 11, venue side: an operator registers a venue and runs it in venue mode. */
@RunWith(RobolectricTestRunner::class)
class VenueOperateTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun registerAVenueWithACoverPhotoThenEditIt() {
        compose.loginToMain("馆主小李")
        compose.openWorkbench()
        compose.onNodeWithText("成为服务者", substring = true).performClick()
        compose.awaitText("入驻场馆")
        compose.onNodeWithText("入驻场馆").performClick()
        compose.awaitText("还没有场馆")
        compose.onNodeWithContentDescription("发布场馆").performClick()
        compose.awaitText("场馆名称 *")
        // Submitting the empty form first must show the missing-name error.
        compose.onNode(hasText("发布场馆") and hasClickAction()).scrollIn().performClick()
        compose.awaitText("请填写场馆名称")
        val name = "星河羽毛球馆" + (System.nanoTime() % 10_000)
        // Text fields are addressed by position: the name first, then two fields given 40 and 80.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(name)
        compose.onNodeWithText("球类").performClick()
        compose.onNodeWithText("羽毛球").performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("40")
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("80")
        compose.onNodeWithText("上传封面图（选填）").scrollIn().performClick()
        // The cover picker is answered with a temporary PNG's file uri.
        compose.answerPick(Intent().setData(photo()))
        compose.awaitText("封面图已上传")
        compose.onNodeWithText("选择场馆地址（高德地图）").scrollIn().performClick()
        // The address picker's result carries name, lat and lng as extras, and the form shows the
        // name.
        compose.answerPick(Intent().putExtra("result_name", "玄武区珠江路88号").putExtra("result_lat", 32.05).putExtra("result_lng", 118.79))
        compose.awaitText("玄武区珠江路88号")
        compose.onNode(hasText("发布场馆") and hasClickAction()).scrollIn().performClick()
        compose.awaitText(name)
        compose.awaitText("已通过")
        compose.onNodeWithText("编辑").performClick()
        compose.awaitText("编辑场馆")
        // The edit form keeps the cover uploaded at registration.
        compose.awaitText("封面图已上传")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("$name·旗舰店")
        compose.onNodeWithText("保存修改").scrollIn().performClick()
        compose.awaitText("$name·旗舰店")
    }

    @Test
    fun venueModeShowsTheVenueAndItsTabs() {
        val (_, name) = operatorInVenueMode()
        compose.onNode(hasText("订单") and hasClickAction()).performClick()
        compose.awaitText("待履约")
        compose.awaitText("还没有待履约的订单。")
        compose.onNode(hasText("消息") and hasClickAction()).performClick()
        compose.awaitText("还没有聊天，去匹配一个搭子吧！")
        compose.onNode(hasText("场馆") and hasClickAction()).performClick()
        compose.awaitText("我的场馆")
        compose.awaitText(name)
    }

    @Test
    fun checkInAPaidBookingByScanningItsCode() {
        val (me, _) = operatorInVenueMode()
        val (orderId, buyer) = paidBooking(me)

        compose.onNode(hasText("订单") and hasClickAction()).performClick()
        // The order list names the buyer by the last four characters of their id.
        compose.awaitText("买家 …" + buyer.id.takeLast(4))
        compose.onNodeWithText("买家 …" + buyer.id.takeLast(4)).performClick()
        compose.awaitText("订单详情")
        compose.awaitText("扫码核销")
        val camera = GlobalContext.get().get<QrScanSource>()
        // A code that is not this order's id must be refused. Only then is the order's own id
        // offered and accepted.
        camera.offer("not-this-order")
        compose.onNodeWithText("扫码核销").performClick()
        compose.awaitText("二维码与本订单不匹配")
        camera.offer(orderId)
        compose.onNodeWithText("扫码核销").performClick()
        compose.awaitText("核销方式")
        compose.awaitText("已核销")
    }

    @Test
    fun addACourtPriceItAndCloseASlotOnTheGrid() {
        operatorInVenueMode()
        compose.onNodeWithText("场地管理").performClick()
        compose.awaitText("添加场地")
        compose.onNode(hasText("添加场地") and hasClickAction()).performClick()
        compose.awaitText("场地名称")
        // Saved without typing a name, the court then shows as 1号场.
        compose.onNode(hasText("保存") and hasClickAction()).performClick()
        compose.awaitText("1号场")
        compose.awaitExact("启用")
        compose.back()
        compose.awaitText("价格规则")
        compose.onNodeWithText("价格规则").performClick()
        compose.awaitText("工作日暂无价格带")
        // Tapping 添加价格带, switching to 周末 and tapping again adds one band per day kind, shown at
        // ¥50.00/时 with no price typed.
        compose.onNodeWithText("添加价格带").performClick()
        compose.onNodeWithText("周末").performClick()
        compose.onNodeWithText("添加价格带").performClick()
        compose.awaitText("¥50.00/时")
        compose.onNodeWithText("保存并生成").performClick()
        compose.awaitText("已新增")
        compose.back()
        compose.awaitText("场次管理")
        compose.onNodeWithText("场次管理").performClick()
        compose.awaitExact("¥50")
        // Clicking the first ¥50 cell and confirming closes that slot, and the cell then reads 关.
        compose.onAllNodesWithText("¥50")[0].performClick()
        compose.onNodeWithText("确认关闭").performClick()
        compose.awaitExact("关")
    }

    @Test
    fun publishAVenuePostWithAPhotoAndItShowsOnTheVenuePage() {
        // Placed at these coordinates rather than the default, so the personal side's venue list
        // can be scrolled to it later.
        val (_, name) = operatorInVenueMode(lat = 32.061, lng = 118.781)
        compose.onNode(hasText("场馆") and hasClickAction()).performClick()
        compose.awaitText("发布动态")
        compose.onNodeWithText("发布动态").scrollIn().performClick()
        compose.awaitText("发布场馆动态")
        // Publishing with neither text nor image must be refused.
        compose.onNodeWithText("发布").performClick()
        compose.awaitText("请填写动态内容或添加图片")
        val post = "周末羽毛球公开课开放报名" + (System.nanoTime() % 1000)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(post)
        compose.onNodeWithContentDescription("添加图片").scrollIn().performClick()
        compose.answerPick(Intent().setData(photo()))
        compose.awaitContentDescription("图片")
        compose.onNodeWithText("发布").performClick()
        // The post is taken as saved once the publish screen has closed.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("发布场馆动态").fetchSemanticsNodes().isEmpty() }
        // Back to the personal side, to see the post on the public venue page.
        compose.onNode(hasText("经营") and hasClickAction()).performClick()
        compose.onNodeWithText("切换到个人").performClick()
        compose.awaitText("首页")
        compose.onNodeWithText("找场地").scrollIn().performClick()
        compose.scrollListTo(name)
        compose.onNodeWithText(name).performClick()
        compose.awaitText(post)
    }

    @Test
    fun accountSettingsShowTheVenueEarningsAndLogOut() {
        val (me, _) = operatorInVenueMode()
        paidBooking(me)
        compose.onNodeWithContentDescription("账号设置").performClick()
        compose.awaitText("经营主体信息")
        compose.awaitText("杨浦区江湾路1号")
        compose.onNodeWithText("结算账户管理").performClick()
        compose.awaitText("我的收入")
        // ¥60 paid, less the platform's 10%.
        compose.awaitText("+¥54")
        compose.back()
        compose.onNodeWithText("退出登录").scrollIn().performClick()
        compose.awaitText("手机号登录")
    }

    /** A buyer books one ¥60 hour tomorrow at [me]'s venue (given a court and an all-day price) and pays it; returns the order's id and the buyer. */
    private fun paidBooking(me: Peer): Pair<String, Peer> {
        // Uses the first venue in the operator's list.
        val venueId = me.call("GET", "venues/mine").getJSONArray("data").getJSONObject(0).getString("id")
        me.call("POST", "venues/$venueId/courts", JSONObject().put("name", "1号场"))
        // 6000 fen is ¥60 for every hour of both weekday and weekend, so tomorrow has priced slots
        // whatever its day kind.
        val rule = { kind: String -> JSONObject().put("dayKind", kind).put("startHour", 0).put("endHour", 24).put("priceFen", 6000) }
        me.call("PUT", "venues/$venueId/price-rules", JSONObject().put("rules", JSONArray().put(rule("WEEKDAY")).put(rule("WEEKEND"))))
        val buyer = Peer.create("打球的小韩")
        // Tomorrow on the Shanghai calendar, so hours are still left whenever the test runs.
        val tomorrow = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1)
        val slot = buyer.call("GET", "venues/$venueId/grid?date=$tomorrow").getJSONObject("data").getJSONArray("slots").getJSONObject(0)
        // Orders only the grid's first slot, which makes one ¥60 order.
        val placed = buyer.call("POST", "venue-orders", JSONObject().put("venueId", venueId).put("slotIds", JSONArray().put(slot.getString("id"))))
            .getJSONObject("data")
        // The buyer pays: the payment provider notifies the server, as it does once a payer has paid.
        notifyPaid(placed.getJSONObject("prepay").getJSONObject("prepayParams").getString("orderStr"))
        // The order id is what the scan test offers the camera.
        return placed.getJSONObject("order").getString("id") to buyer
    }

    /** The app's user operates a venue (registered over HTTP) and enters venue mode from the workbench. */
    private fun operatorInVenueMode(lat: Double = 31.3, lng: Double = 121.5): Pair<Peer, String> {
        val me = compose.loginToMain("馆主老周")
        val name = "江湾网球中心" + (System.nanoTime() % 10_000)
        me.call(
            "POST", "venues",
            """{"name":"$name","sportTypes":["TENNIS"],"priceMinFen":6000,"priceMaxFen":9000,"lat":$lat,"lng":$lng,"address":"杨浦区江湾路1号"}""",
        )
        // The venue exists before the workbench opens, so venue mode has it to show.
        compose.openWorkbench()
        compose.onNodeWithText("进入场馆经营模式").performClick()
        // Venue mode is taken as entered once the venue name and the quick-entry section show.
        compose.awaitText(name)
        compose.awaitText("快捷入口")
        return me to name
    }
}

/** Main → 我的 → 我的工作台. */
fun AppCompose.openWorkbench() {
    onNodeWithText("我的").performClick()
    awaitText("我的工作台")
    // The workbench row can sit below the fold, so it is scrolled in before the click.
    onNodeWithText("我的工作台").scrollIn().performClick()
    // The footer row: 成为服务者（…） with no role yet, 开通更多服务身份 with one.
    waitUntil(15_000) { listOf("成为服务者", "开通更多服务身份").any { onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty() } }
}

/** Answers the activity the screen just started for a result (a system picker) with [data]. */
fun AppCompose.answerPick(data: Intent) = runOnUiThread {
    val shadow = shadowOf(activity)
    // receiveResult needs the intent that was started for a result. The next such intent is taken
    // and answered with RESULT_OK and data on the UI thread.
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
}

/** A small photo on the device, as a picker hands it over. */
fun photo(): Uri {
    val f = File.createTempFile("photo", ".png")
    // A 64 by 48 RGB image with a filled rectangle, written as PNG to a temp file. Its file uri is
    // what a picker would return.
    ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { graphics.fillRect(8, 8, 30, 20) }, "png", f)
    return Uri.fromFile(f)
}

/** Waits until a node described as [description] shows. */
fun AppCompose.awaitContentDescription(description: String) =
    waitUntil(15_000) { onAllNodesWithContentDescription(description, substring = true).fetchSemanticsNodes().isNotEmpty() }
