/*
 * Runs two end-to-end tests of an activity's group chat against the backend replacement. In each,
 * a leader Peer publishes an activity and a second user signs up, then the test drives the app
 * from the messages tab into that activity's chat. The first test checks that messages flow both
 * ways through the leader's socket. The second feeds GPS fixes through Robolectric's
 * LocationManager shadow to test check-in distance. Each title carries a per-instance tag, so a
 * run finds its own activity.
 */
package com.rensavan.activity

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.dismissSafetyNotice
import com.rensavan.im.Peer
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 22-23: the activity group chat over /ws/im and check-in by location. */
@RunWith(RobolectricTestRunner::class)
class ActivityChatTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /**
     * nanoTime modulo 100000 gives a tag of up to five digits. It is appended to titles and
     * clientMsgId, so activities left by earlier runs against the same backend replacement don't
     * match.
     */
    private val tag = System.nanoTime() % 100_000

    /** From the main screen: the messages tab, then the group chat of the activity titled [title]. */
    private fun openGroupChat(title: String) {
        compose.onNodeWithText("消息").performClick()
        compose.awaitText(title)
        compose.onNodeWithText(title).performClick()
        // The check-in entry appearing marks the chat as open before the test goes on.
        compose.awaitText("签到")
    }

    /** A free activity of this user's meeting at 南门 (31.23, 121.47), starting at [startAt]; its id. */
    private fun Peer.publishSoon(title: String, startAt: Long): String =
        call("POST", "activities", JSONObject().put("sportCategory", "RUNNING").put("title", title).put("feeFen", 0)
            .put("startAt", startAt).put("meetLocation", "南门").put("meetLat", 31.23).put("meetLng", 121.47))
            .getJSONObject("data").getString("activityId")

    @Test
    fun memberChatsInTheActivityGroup() {
        val leader = Peer.create("领队阿强")
        val id = leader.publish("江边夜跑$tag")
        val me = compose.loginToMain("晨跑小安").signupReady()
        me.signUp(id)
        val ws = leader.socket()
        ws.send("activity:message:send", JSONObject().put("activityId", id).put("type", "TEXT").put("content", "集合点在南门").put("clientMsgId", "t$tag"))
        // Waiting for the ack means the server has accepted the message before the app opens the
        // chat.
        ws.await("activity:ack")
        openGroupChat("江边夜跑$tag")
        compose.awaitText("集合点在南门")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("收到，七点见")
        compose.onNodeWithText("发送").performClick()
        compose.awaitText("收到，七点见")
        // The leader's socket must receive the app's message with uid equal to the logged-in
        // user's id. That shows it went through the server, not just into the local list.
        assertEquals(me.id, ws.await("activity:message:received") { it.getString("content") == "收到，七点见" }.getString("uid"))
        ws.close()
    }

    @Test
    fun memberChecksInAtTheMeetingPointOnceItStarts() {
        val leader = Peer.create("领队阿强")
        // The start is 8 s ahead, so publishing and signup happen before the activity begins.
        // Check-in is tried only after waiting past that moment.
        val start = System.currentTimeMillis() + 8_000
        val id = leader.publishSoon("湖边晨跑$tag", start)
        val me = Peer.create("晨跑小安").signupReady()
        me.signUp(id)
        compose.loginAs(me)
        compose.dismissSafetyNotice()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // Each call feeds one GPS fix with 5 m accuracy, stamped with the current time.
        fun at(lat: Double, lng: Double) = gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        })
        compose.waitUntil(10_000) { System.currentTimeMillis() > start }
        openGroupChat("湖边晨跑$tag")
        // About 1.1 km north of the meeting point first, then 25 m from it.
        at(31.24, 121.47)
        compose.onNodeWithText("签到").performClick()
        compose.awaitText("GPS 定位签到")
        compose.onNodeWithText("GPS 定位签到").performClick()
        compose.awaitText("距集合点超过 500m，请靠近后重试")
        at(31.2302, 121.4701)
        compose.onNodeWithText("GPS 定位签到").performClick()
        // The second tap goes through only after the closer fix has been fed in.
        compose.awaitText("签到成功")
    }
}
