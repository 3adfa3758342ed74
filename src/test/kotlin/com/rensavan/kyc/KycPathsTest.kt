package com.rensavan.kyc

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.core.notify.PendingDeepLinkStore
import com.rensavan.feature.kyc.identity.KycIdentityHandoff
import com.rensavan.im.idNo
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * Issue 13: identity verification by the national network identity (net-auth, through the app's own launcher) and by
 * the third-party face check. Nothing in the app navigates to kyc/netauth: a notification's deep link opens it. The
 * identity services can't be reached from the backend replacement (and the face SDK's stand-in never passes a person),
 * so both checks fail and the app shows its own way on.
 */
@RunWith(RobolectricTestRunner::class)
class KycPathsTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun failedNetAuthSwitchesToTheIdentityPage() {
        compose.loginToMain()
        compose.runOnUiThread { PendingDeepLinkStore.set("kyc/netauth") }
        compose.awaitText("真实姓名")
        compose.awaitText("身份证号")
    }

    /**
     * The identity page hands name and ID number to the face page in REAL_PERSON mode; the shared backend replacement
     * runs in TWO_FACTOR mode (the two-factor tests need it), so the test makes that hand-off itself.
     */
    @Test
    fun failedFaceCheckOffersRetryThenOtherWays() {
        compose.loginToMain()
        GlobalContext.get().get<KycIdentityHandoff>().put("王小明", idNo())
        compose.runOnUiThread { PendingDeepLinkStore.set("kyc/thirdparty/face") }
        compose.awaitText("实人核验未通过，请重试（2006）")
        compose.onNodeWithText("重试").performClick()
        compose.awaitText("多次失败？", 15_000)
    }
}
