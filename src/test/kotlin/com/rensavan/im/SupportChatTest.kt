package com.rensavan.im

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 36: contact customer support from the home banner. */
@RunWith(RobolectricTestRunner::class)
class SupportChatTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun supportBannerOpensTheSupportChat() {
        compose.loginToMain("晨跑小安")
        // The carousel turns every few seconds: tap the support slide once it is the one in view.
        compose.waitUntil(30_000) {
            val slide = compose.onAllNodesWithText("有问题找客服").fetchSemanticsNodes().firstOrNull()?.boundsInRoot
            slide != null && slide.left >= 0f && slide.right <= compose.onRoot().fetchSemanticsNode().boundsInRoot.right
        }
        compose.onNodeWithText("有问题找客服").performClick()
        compose.awaitText("嗒搭客服")
    }
}
