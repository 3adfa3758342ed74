package com.rensavan.kyc

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.coach.openSettingsRow
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.fillProfile
import com.rensavan.im.Peer
import com.rensavan.im.openConversation
import com.rensavan.loginNewUser
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * Issue 13: the first-meetup gift insurance. Home checks the safety notices once a start: a user who has a chat
 * with a buddy (and has already seen the registration video) gets the first-meetup tip, which claims the gift
 * insurance for that chat; the grant then stands in the safety center's policies list.
 */
@RunWith(RobolectricTestRunner::class)
class InsuranceTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** A new user ([verified]: at L2) with a chat opened by another user's accepted invite, arriving on home. */
    private fun arriveWithAMatch(verified: Boolean) {
        compose.loginNewUser()
        val me = Peer(runBlocking { GlobalContext.get().get<TokenStore>().accessToken()!! })
        if (verified) me.verify()
        openConversation(Peer.create("约跑阿伦", "MALE"), me)
        // The registration video was seen (the safety notice of higher priority).
        me.call("POST", "safety/video-view", JSONObject().put("videoVersion", "general_v1").put("status", "WATCHED").put("triggeredScene", "REGISTER_FIRST"))
        compose.fillProfile("晨跑小冉", "女生")
    }

    @Test
    fun firstMeetupGrantsGiftInsuranceListedInMyPolicies() {
        arriveWithAMatch(verified = true)
        compose.awaitText("赠险处理中，稍后生效")
        compose.onNodeWithText("我知道了").performClick()
        compose.openSettingsRow("安全中心")
        compose.onNodeWithText("我的赠险").scrollIn().performClick()
        compose.awaitText("首单意外险")
        compose.awaitText("处理中")
    }

    @Test
    fun unverifiedUserIsAskedToVerifyForTheGift() {
        arriveWithAMatch(verified = false)
        compose.awaitText("完成实名认证后可领取首单赠险")
        compose.onNodeWithText("去完成 L2 实名").performClick()
        compose.awaitText("开始实名认证")
    }
}
