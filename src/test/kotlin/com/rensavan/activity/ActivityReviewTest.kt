/*
 * Tests the review of an activity after it ends, checking both what the screens show and what the
 * server stores through Peer.call. The first test publishes an activity that starts in 2 s, polls
 * the server until it reports FINISHED, then reviews it from the user's activity list and reads
 * the review back. The second opens the review through a link for an activity a day ahead, then
 * checks the missing-stars prompt, the server's refusal and that nothing was stored.
 */
package com.rensavan.activity

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.platform.app.InstrumentationRegistry
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.dismissSafetyNotice
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 24: the review of an activity, after it ends. test.sh runs the backend replacement with activities that last 20 s
 * (SB_STUB_ACTIVITY_ONGOING_MS; 4 h by default), so that one can start and end within a test.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityReviewTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    private val tag = System.nanoTime() % 100_000

    @Test
    fun aMemberReviewsAnActivityFromMyActivitiesAfterItEnds() {
        val id = Peer.create("领队阿强").publish("湖边晨跑$tag", startInMs = 2_000)
        val me = Peer.create("晨跑小安").signupReady().apply { signUp(id) }
        compose.loginAs(me)
        compose.dismissSafetyNotice()
        // Polls the activity's status over HTTP for up to 60 s; with startInMs 2 000, the activity
        // must start and then run its whole length within that time.
        compose.waitUntil(60_000) {
            me.call("GET", "activities/$id").getJSONObject("data").getJSONObject("activity").getString("status") == "FINISHED"
        }
        compose.onNodeWithText("我的").performClick()
        compose.awaitText("我的活动")
        compose.onNodeWithText("我的活动").scrollIn().performClick()
        compose.awaitText("去评价")
        compose.onNodeWithText("去评价").performClick()
        compose.awaitText("评价本次组队")
        // Tapping the fourth star sets the rating; the label for four stars is awaited before the
        // comment is typed.
        compose.onNodeWithContentDescription("4 星").performClick()
        compose.awaitText("满意")
        compose.onNode(hasSetTextAction()).performTextInput("路线很美，领队很负责")
        compose.onNodeWithText("提交评价").performClick()
        compose.awaitText("我参加的")
        // Reads back the first stored review to check that the rating and comment reached the
        // server unchanged.
        val review = me.call("GET", "activities/$id/reviews").getJSONObject("data").getJSONArray("reviews").getJSONObject(0)
        assertEquals(4, review.getInt("rating"))
        assertEquals("路线很美，领队很负责", review.getString("comment"))
    }

    @Test
    fun reviewAsksForStarsAndWaitsForTheEnd() {
        val leader = Peer.create("领队阿强")
        val id = leader.publish("山间徒步$tag")
        // loginToMain returns the logged-in user as a Peer, so that user can be readied and signed
        // up over HTTP.
        val me = compose.loginToMain("晨跑小安").signupReady()
        me.signUp(id)
        // The review opens from a link, as an activity notification's tap opens it (on a copy of the intent that
        // started the activity: ActivityScenario knows its activity by it).
        val link = Intent(compose.activity.intent).putExtra("sb_deeplink", "activities/$id/review")
        // callActivityOnNewIntent must run on the UI thread, hence runOnUiThread.
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, link) }
        compose.awaitText("评价本次组队")
        // Submitting with no stars is stopped in the app with a prompt.
        compose.onNodeWithText("提交评价").performClick()
        compose.awaitText("请先打分")
        compose.onNodeWithContentDescription("5 星").performClick()
        compose.awaitText("非常满意")
        compose.onNodeWithText("提交评价").performClick()
        // With stars given, the submit reaches the server, which refuses it because publish's
        // default start is a day ahead.
        compose.awaitText("活动结束后才能评价")
        // No review was stored by the refused submit.
        assertEquals(0, me.call("GET", "activities/$id/reviews").getJSONObject("data").getJSONArray("reviews").length())
    }
}
