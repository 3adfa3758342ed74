/*
 * Drives the app through Compose UI tests under Robolectric, one activity-feature job per test,
 * against a backend that both the app and Peer reach. Each test either logs in a fresh user with
 * loginToMain, or prepares users over HTTP with Peer and then logs one in with loginAs, so the app
 * sees state it never created. Titles carry tag so that activities left by other tests or runs
 * sharing the backend rarely match the text a test waits for. Steps wait for text before clicking,
 * since each screen loads from the network.
 */
package com.rensavan.activity

import com.rensavan.loginToMain
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.im.Peer
import com.rensavan.awaitText
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6: activities and races, each job from the start against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ActivityJobsTest {
    /**
     * Built before the rules so that appRules can wrap it; JUnit makes a new test object per
     * method, so each test gets its own.
     */
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /**
     * A remainder of nanoTime, from 0 to 99 999: at nanoTime 123456789 it is 56789, appended to
     * titles to tell this run's activities apart.
     */
    private val tag = System.nanoTime() % 100_000

    /**
     * Waits up to 15 s until no node shows the text; waitUntil throws on timeout, which fails the
     * test.
     */
    private fun gone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun leaderPublishesAnActivityThenFindsItInTheListBySport() {
        compose.loginToMain()
        compose.publishActivity("滨江晨跑$tag")
        compose.awaitText("滨江晨跑$tag")
        // Back from the detail to the list, which must already show the new title before
        // filtering.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.awaitText("滨江晨跑$tag")
        // A different sport filter must hide the running activity that publishActivity creates;
        // choosing running again brings it back.
        compose.onNodeWithText("徒步").performClick()
        gone("滨江晨跑$tag")
        compose.onNodeWithText("跑步").performClick()
        compose.awaitText("滨江晨跑$tag")
    }

    @Test
    fun memberSignsUpToAFreeActivityAndCancels() {
        val title = "周末徒步$tag"
        // The leader publishes over HTTP; the member is readied with identity and a contact first,
        // so the sheet can be completed.
        Peer.create("领队阿杰", "MALE").publish(title)
        compose.loginAs(Peer.create("跑友小李", "MALE").signupReady())
        compose.openListed(title)
        compose.fillSignupSheet()
        // More than one node shows this text while the sheet is open; the last match is clicked.
        compose.onAllNodesWithText("确认报名").onLast().performClick()
        compose.awaitText("NO.")
        // Waiting for the confirm button to vanish makes sure the sheet has closed before the more
        // menu is looked for.
        gone("确认报名")
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("更多").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("取消报名").performClick()
        compose.onNodeWithText("确认取消").performClick()
        // After cancelling, the detail offers signup again.
        compose.awaitText("立即报名")
    }

    @Test
    fun myActivitiesListsWhatILed() {
        compose.loginToMain()
        compose.publishActivity("周日骑行$tag")
        // Two backs: from the detail to the list, then from the list to the main screen, where the
        // bottom tab is.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("我的").performClick()
        compose.awaitText("我的活动")
        compose.onNodeWithText("我的活动").scrollIn().performClick()
        compose.onNodeWithText("我发起的").performClick()
        compose.awaitText("周日骑行$tag")
    }

    @Test
    fun leaderApprovesAPendingSignup() {
        val leader = Peer.create("领队阿杰", "MALE")
        // extra is spliced in after feeFen inside the JSON body, so autoConfirm false makes
        // signups wait for the leader.
        val id = leader.publish("山野徒步$tag", extra = ""","autoConfirm":false""")
        // The member signs up over HTTP before the leader logs in, so the pending signup already
        // exists when the management screen loads.
        Peer.create("徒步小陈", "MALE").signupReady().signUp(id)
        compose.loginAs(leader)
        compose.openListed("山野徒步$tag")
        compose.awaitText("报名管理")
        compose.onNodeWithText("报名管理").performClick()
        compose.awaitText("徒步小陈")
        compose.onNodeWithText("通过").performClick()
        // Approving moves the signup into the confirmed count.
        compose.awaitText("已确认 1")
    }

    @Test
    fun leaderExportsTheSignupListToTheSystemShareSheet() {
        val leader = Peer.create("领队阿杰", "MALE")
        val id = leader.publish("江边慢跑$tag")
        Peer.create("慢跑小吴", "MALE").signupReady().signUp(id)
        compose.loginAs(leader)
        compose.openListed("江边慢跑$tag")
        compose.awaitText("1 人已报名")
        // substring, because the node's text holds more than the count.
        compose.onNodeWithText("1 人已报名", substring = true).scrollIn().performClick()
        compose.awaitText("导出名单")
        compose.onNodeWithText("导出名单").performClick()
        compose.awaitText("导出报名名单")
        compose.onNodeWithText("导出").performClick()
        // Robolectric's shadow application records the activities the app starts.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var chooser: Intent? = null
        compose.waitUntil(15_000) {
            // The file is written off the main thread; the chooser is started from a task it posts to the main looper.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity pops one intent per call and returns null once none is left, so
            // the sequence drains the queue; intents other than the chooser are dropped along the
            // way.
            chooser = generateSequence { app.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        // The chooser wraps the send intent in EXTRA_INTENT; the send intent's MIME type is the
        // xlsx spreadsheet type.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", send.type)
    }

    @Test
    fun leaderCancelsAnActivity() {
        compose.loginToMain()
        compose.publishActivity("湖边夜跑$tag")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("取消活动").performClick()
        compose.awaitText("取消这个活动？")
        // A reason must be picked before the cancel is confirmed.
        compose.onNodeWithText("天气原因").performClick()
        compose.onNodeWithText("确认取消").performClick()
        compose.awaitText("已取消")
    }

    @Test
    fun userAppliesToBecomeALeader() {
        compose.loginToMain()
        compose.onNodeWithText("我的").performClick()
        compose.awaitText("我的工作台")
        compose.onNodeWithText("我的工作台").scrollIn().performClick()
        compose.awaitText("成为服务者")
        compose.onNodeWithText("成为服务者", substring = true).scrollIn().performClick()
        compose.awaitText("领队认证")
        compose.onNodeWithText("领队认证").performClick()
        compose.awaitText("带队经验")
        // The first text field on the form takes the experience text.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("带过三年周末越野跑")
        compose.onAllNodesWithText("越野跑").onLast().performClick()
        compose.onNodeWithText("提交申请").scrollIn().performClick()
        compose.awaitText("申请已提交")
    }

    @Test
    fun signupWithoutContactOrIdentityIsHeldBeforeAnyRequest() {
        val title = "城市骑行$tag"
        Peer.create("领队阿杰", "MALE").publish(title)
        // Unlike users readied with signupReady, this user has neither an identity check nor an
        // emergency contact.
        compose.loginAs(Peer.create("骑友小赵", "MALE"))
        compose.openListed(title)
        compose.awaitText("立即报名")
        compose.onNodeWithText("立即报名").performClick()
        compose.awaitText("去实名认证")
        // The first confirm is refused for the unsigned disclaimer; once it is signed, the second
        // is refused for the missing contact, so the checks run in that order.
        compose.onAllNodesWithText("确认报名").onLast().performClick()
        compose.awaitText("请签署免责声明后报名")
        compose.onNodeWithText("已阅读并同意《组队活动免责声明》").scrollIn().performClick()
        compose.onNodeWithText("我已阅读并同意").performClick()
        compose.onAllNodesWithText("确认报名").onLast().performClick()
        compose.awaitText("请添加紧急联系人后报名")
    }

    @Test
    fun leaderEditsTheTitleOfAnActivity() {
        compose.loginToMain()
        compose.publishActivity("河畔慢跑$tag")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("编辑活动").performClick()
        compose.awaitText("保存修改")
        compose.awaitText("河畔慢跑$tag")
        // Clears the first text field before the new title is typed into it.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("河畔夜跑$tag")
        compose.onNodeWithText("保存修改").scrollIn().performClick()
        // The save button vanishing marks the edit screen as closed; the detail must then show the
        // new title.
        gone("保存修改")
        compose.awaitText("你发起的")
        compose.awaitText("河畔夜跑$tag")
    }
}
