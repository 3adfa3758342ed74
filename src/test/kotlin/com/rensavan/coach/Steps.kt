package com.rensavan.coach

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.rensavan.AppCompose
import com.rensavan.awaitText
import com.rensavan.scrollIn

/** Waits until a node whose whole text is [text] shows (awaitText also takes longer texts holding it). */
fun ComposeTestRule.awaitExact(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Main → 我的 → the settings icon → the settings row [row]. */
fun ComposeTestRule.openSettingsRow(row: String) {
    onNodeWithText("我的").performClick()
    waitUntil(15_000) { onAllNodesWithContentDescription("设置").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription("设置").performClick()
    awaitText(row)
    onNodeWithText(row).scrollIn().performClick()
}

/** Scrolls the screen's list until a node with [text] is in view (the list loads from the backend replacement first). */
fun ComposeTestRule.scrollListTo(text: String) =
    waitUntil(15_000) { runCatching { onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text)) }.isSuccess }

/** Android's back, [times] over (the system back the screens' BackHandlers and the nav host take). */
fun AppCompose.back(times: Int = 1) = repeat(times) {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** From a screen [screens] back presses above the main screen: 我的 → 我的订单 → the tab [tab]. */
fun AppCompose.openMyOrders(screens: Int, tab: String) {
    back(screens)
    awaitText("首页")
    onNodeWithText("我的").performClick()
    awaitText("我的订单")
    onNodeWithText("我的订单").scrollIn().performClick()
    awaitText(tab)
    onNodeWithText(tab).performClick()
}
