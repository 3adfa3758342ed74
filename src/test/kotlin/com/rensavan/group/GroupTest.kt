/*
 * Tests the women-only groups reached from the square tab: joining from the list, chatting, liking
 * and starting a topic inside a group, and the join rules. The UI tests reach the list through
 * openGroupsFromSquare, which holds the compose clock by hand while the square animates. The rule
 * tests bypass the screen: they take GroupListViewModel from Koin, call join and read the events
 * it emits. Server state such as membership and like counts is set or checked over the API with
 * Peer.call.
 */
package com.rensavan.group

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.feature.group.list.GroupListEvent
import com.rensavan.feature.group.list.GroupListViewModel
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.shell.see
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

/** Jobs 38 and 39: the women's groups behind the square's 她社 entrance, and a group's topics, chat and likes. */
@RunWith(RobolectricTestRunner::class)
class GroupTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** From the square (its endless map and drift animations need the clock moved by hand) to the group list. */
    private fun openGroupsFromSquare() {
        // The square keeps animating, so the clock is stepped by hand; awaitFramed and tapFramed
        // advance it until the group list covers the square.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("广场").performClick()
        compose.awaitFramed("HER CLUB")
        compose.tapFramed("她社")
        compose.awaitFramed("同城、同兴趣，有话就在群里聊")
        // The square has left the screen once the page transition is over: the clock may run by itself again.
        compose.frames(2_000)
        compose.mainClock.autoAdvance = true
    }

    @Test
    fun aVerifiedWomanJoinsAGroupFromTheSquare() {
        compose.loginToMain("她社新人", female = true, verified = true)
        openGroupsFromSquare()
        compose.see("跑步她社·南京")
        // Counting 已加入 before the tap lets the wait detect one more joined group, whatever groups
        // the user was already in.
        val before = compose.onAllNodesWithText("已加入").fetchSemanticsNodes().size
        compose.onAllNodesWithText("加入")[0].performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("已加入").fetchSemanticsNodes().size > before }
    }

    @Test
    fun inAGroupSheChatsLikesAndStartsATopic() {
        val me = compose.loginToMain("她社老友", female = true, verified = true)
        // Joining g1 over the API makes her a member before the UI opens the group.
        me.call("POST", "groups/g1/join", JSONObject().put("livenessGenderToken", "female:123456"))
        openGroupsFromSquare()
        compose.see("跑步她社·南京")
        compose.onNodeWithText("跑步她社·南京").performClick()
        compose.see("说点什么…")

        // A random suffix keeps this message apart from the messages of earlier runs.
        val text = "周六早上滴水湖骑一圈" + Random.nextInt(1000, 9999)
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(text)
        compose.onNodeWithText("发送").performClick()
        compose.see(text)
        // Waiting until nothing is still sending makes the like land on a delivered message.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("发送中…").fetchSemanticsNodes().isEmpty() }
        // The last like button on screen is tapped; the server is then polled until the first
        // message of a one-item page has one like.
        compose.onAllNodesWithContentDescription("点赞").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitUntil(15_000) {
            me.call("GET", "groups/g1/messages?pageSize=1").getJSONObject("data").getJSONArray("messages")
                .getJSONObject(0).getInt("likeCount") == 1
        }

        val title = "滴水湖夜骑召集" + Random.nextInt(1000, 9999)
        compose.onNodeWithText("发起话题").performClick()
        compose.see("想聊点什么？")
        // Publishing with an empty title first shows the validation message; the title is typed
        // afterwards.
        compose.onNodeWithText("发布").performClick()
        compose.see("请输入话题标题")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(title)
        compose.onNodeWithText("发布").performClick()
        compose.see("说点什么…")
        // Newest topics first under 最新 (热门 ranks by replies).
        compose.onNodeWithText("最新").performClick()
        compose.see(title)
    }

    /** The group list's view model as the screen gets it, and the events it sends the screen. */
    private fun joinEvents(): Pair<GroupListViewModel, () -> GroupListEvent> {
        // Taken from Koin's global context after login, so the view model gets the app's
        // dependencies.
        val vm = GlobalContext.get().get<GroupListViewModel>()
        val events = mutableListOf<GroupListEvent>()
        // Collects events into the list on the main dispatcher; under Robolectric that work only
        // runs when the main looper is idled, which is why next() idles it.
        CoroutineScope(Dispatchers.Main).launch { vm.events.collect { events += it } }
        fun next(): GroupListEvent {
            val deadline = System.currentTimeMillis() + 15_000
            // Polls for up to 15 s, idling the main looper every 50 ms; if nothing has arrived by
            // then, removeFirst throws.
            while (events.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
            }
            return events.removeFirst()
        }
        // Idling once lets the launched collector start before the test calls join.
        shadowOf(Looper.getMainLooper()).idle()
        return vm to ::next
    }

    @Test
    fun joiningAsksForIdentityFirstAndThenLetsHerIn() {
        val me = compose.loginToMain("还没认证", female = true)
        val (vm, next) = joinEvents()
        vm.join("g4")
        // An unverified user gets VerifyRequired; after me.verify() the same join gets the 已加入
        // toast.
        assertEquals(GroupListEvent.VerifyRequired, next())
        me.verify()
        vm.join("g4")
        assertEquals(GroupListEvent.Toast("已加入"), next())
    }

    @Test
    fun aManIsTurnedAwayEvenWhenVerified() {
        compose.loginToMain("路过的男生", female = false, verified = true)
        val (vm, next) = joinEvents()
        vm.join("g4")
        // Verification does not help a man: the join ends with the women-only toast.
        assertEquals(GroupListEvent.Toast("该群仅限女性用户"), next())
    }
}
