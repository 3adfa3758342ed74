/*
 * Drives the coach side of the app through Robolectric and Compose UI tests: applying as a coach
 * from the workbench, the identity requirement for applying, managing slots, handling session
 * requests and a student's custom request. Each test logs in with loginToMain first. It then
 * either taps through screens with the compose rule or sets server state directly with Peer.call,
 * and it waits on on-screen text with awaitText. The shared steps openApply and coachInWorkbench
 * assume a logged-in user and leave the app on the application form or in the workbench.
 */
package com.rensavan.coach

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.Peer
import com.rensavan.im.idNo
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import com.rensavan.venue.answerPick
import com.rensavan.venue.openWorkbench
import com.rensavan.venue.photo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 10, coach side: applying as a coach, the coach's workspace, and custom session requests. */
@RunWith(RobolectricTestRunner::class)
class CoachWorkspaceTest {
    private val compose = newAppCompose()

    /**
     * appRules is built from compose, so compose must be declared above it: Kotlin runs property
     * initialisers in declaration order.
     */
    @get:Rule
    val rules = appRules(compose)

    /** Workbench → 成为服务者 → 成为私教: the application form. */
    private fun openApply() {
        compose.openWorkbench()
        compose.onNodeWithText("成为服务者", substring = true).performClick()
        compose.awaitText("成为私教")
        compose.onNodeWithText("成为私教").performClick()
        // Waiting for the required sport label makes sure the form is drawn before tapping; the
        // category 球类 is chosen before the sport 网球, and both stay selected for the caller.
        compose.awaitText("教练项目 *")
        compose.onNodeWithText("球类").performClick()
        compose.onNodeWithText("网球").performClick()
    }

    @Test
    fun applyAsACoachWithACertificateThenEditTheProfile() {
        compose.loginToMain("网球王教练", female = false, verified = true)
        openApply()
        // The optional certificate tap opens a picker that answerPick answers with a photo intent;
        // 证书 1 confirms that one certificate was attached.
        compose.onNodeWithText("上传资质证书（选填）").scrollIn().performClick()
        compose.answerPick(Intent().setData(photo()))
        compose.awaitText("证书 1")
        // The field is found by its hint text 例：300, and 260 is typed into it.
        compose.onNode(hasText("例：300")).scrollIn().performTextInput("260")
        // Matching the text together with a click action picks the button rather than any other
        // node carrying the same label.
        compose.onNode(hasText("提交申请") and hasClickAction()).scrollIn().performClick()
        compose.awaitText("✅ 已成为教练")
        // After applying, the screen becomes the edit form with the certificate still listed;
        // saving sends the profile back for review, and the confirmation gets up to 15 s.
        compose.awaitText("编辑教练资料")
        compose.awaitText("证书 1")
        compose.onNode(hasText("保存修改") and hasClickAction()).scrollIn().performClick()
        compose.awaitText("资料已提交，将重新审核", millis = 15_000)
    }

    @Test
    fun applyingBeforeTheIdentityCheckAsksForIt() {
        compose.loginToMain("未实名教练", female = false)
        openApply()
        // This user logged in without verified = true, so submitting is expected to stop at the L2
        // identity message.
        compose.onNode(hasText("提交申请") and hasClickAction()).scrollIn().performClick()
        compose.awaitText("该身份需先完成实名（L2）")
    }

    /** The app's user, an approved coach at ¥300 a session, in the workbench's coach card. */
    private fun coachInWorkbench(): Peer {
        val me = compose.loginToMain("排课陈教练", female = false, verified = true)
        // Applying over the API skips the form; priceFen is in fen, so 30000 is shown as ¥300, as
        // the slot test checks.
        me.call("POST", "coaches/apply", """{"sportTypes":["TENNIS"],"bio":"网球私教","priceFen":30000,"serviceLat":31.2,"serviceLng":121.4,"serviceAreaText":"徐汇"}""")
        compose.openWorkbench()
        compose.awaitText("管理排期")
        return me
    }

    @Test
    fun coachPublishesAndDeletesASlot() {
        coachInWorkbench()
        compose.onNodeWithText("管理排期").performClick()
        compose.awaitText("暂无排期")
        compose.onNodeWithText("发布时段").scrollIn().performClick()
        compose.awaitText("¥300/课时")
        // Deleting the only slot brings the empty state back.
        compose.onNodeWithContentDescription("删除").performClick()
        compose.awaitText("暂无排期")
    }

    @Test
    fun coachAcceptsOneRequestRejectsAnotherAndSeesEarnings() {
        val me = coachInWorkbench()
        // The students' requests need the coach's id, which is read from coaches/me.
        val coachId = me.call("GET", "coaches/me").getJSONObject("data").getString("id")
        // Floors the current epoch time to a whole hour and adds 30 hours: at 10:25 the session
        // runs from 16:00 to 17:00 the next day.
        val start = System.currentTimeMillis() / 3_600_000 * 3_600_000 + 30 * 3_600_000L
        // Two different students each send one request with a distinct note, so the two cards can
        // be told apart.
        for ((student, note) in listOf("想学网球的小林" to "想练反手", "周末有空的小吴" to "想练发球")) {
            Peer.create(student).call(
                "POST", "coach-requests",
                JSONObject().put("coachId", coachId).put("startAtMillis", start).put("endAtMillis", start + 3_600_000).put("note", note),
            )
        }
        compose.onNodeWithText("待接单").performClick()
        compose.awaitText("想练反手")
        compose.awaitText("想练发球")
        compose.onAllNodesWithText("接受")[0].performClick()
        compose.awaitText("已接受")
        // onNodeWithText needs exactly one 拒绝 node, which the test relies on once the first
        // request has been accepted.
        compose.onNodeWithText("拒绝").performClick()
        compose.awaitText("已拒绝")
        // Going back leads to the earnings screen; nothing has been paid, so it shows no records.
        compose.back()
        compose.onNodeWithText("收入明细").performClick()
        compose.awaitText("我的收入")
        compose.awaitText("暂无收入记录")
    }

    @Test
    fun requestACustomSessionTheCoachAcceptsAndItWaitsForPayment() {
        // The nanoTime suffix makes the nickname unique, so scrollListTo finds this coach among
        // the others the server keeps.
        val nickname = "定制课教练" + (System.nanoTime() % 100_000)
        // The coach is verified before applying, because applying needs L2 identity.
        val coach = Peer.create(nickname, "MALE").verify()
        coach.call("POST", "coaches/apply", """{"sportTypes":["TENNIS"],"priceFen":20000,"serviceLat":32.06,"serviceLng":118.78,"serviceAreaText":"鼓楼"}""")
        compose.loginToMain("约课的小周")
        compose.onNodeWithText("找教练").scrollIn().performClick()
        compose.scrollListTo(nickname)
        compose.onNodeWithText(nickname).performClick()
        compose.awaitText("申请自定义时段")
        compose.onNodeWithText("申请自定义时段").performClick()
        compose.awaitText("备注（可选）")
        // The note field is the last text field on the form, so the last node with a set-text
        // action is used.
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextInput("想约晚上练底线")
        compose.onNode(hasText("提交申请") and hasClickAction()).scrollIn().performClick()
        compose.awaitText("教练详情")
        // The coach is new, so index 0 is this student's request.
        val request = coach.call("GET", "coaches/me/requests").getJSONArray("data").getJSONObject(0)
        assertEquals("想约晚上练底线", request.getString("note"))
        coach.call("POST", "coaches/me/requests/${request.getString("id")}/accept")
        // The accept is done over the API; backing out two screens and opening the 私教预约 orders tab
        // then shows the request as accepted and awaiting payment.
        compose.openMyOrders(screens = 2, tab = "私教预约")
        compose.awaitText("已接受")
        compose.awaitText("去支付")
    }
}
