/*
 * A fresh user opens 我的路线 from the 我的 tab, and the test waits for both empty states: no created
 * routes and no favourites.
 */
package com.rensavan.route

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.loginToMain
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 7: browsing my routes and favourites. */
@RunWith(RobolectricTestRunner::class)
class RouteBrowseTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun myRoutes() {
        compose.loginToMain("跑者小周", female = false)
        compose.onAllNodesWithText("我的")[0].performClick()
        compose.awaitText("发出的邀请")
        // The entry sits lower on the tab, so it is found in the unmerged tree and scrolled into
        // view before the click.
        compose.onNodeWithText("我的路线", useUnmergedTree = true).scrollIn().performClick()
        compose.awaitText("还没有创建路线")
        compose.awaitText("暂无收藏")
    }
}
