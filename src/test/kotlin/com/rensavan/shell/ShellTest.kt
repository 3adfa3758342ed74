/*
 * Exercises the app's main shell after login: tab switching, the home banners and city picker,
 * search results and history, and the settings hub. Each test runs inside the rules built by
 * appRules around one newAppCompose instance and logs in with loginToMain. Text waits use see,
 * which dumps the screen's texts on timeout. The search tests seed users over HTTP through Peer
 * before logging in, so those users exist when the query runs.
 */
package com.rensavan.shell

import com.rensavan.loginToMain
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import android.content.ClipboardManager
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.rensavan.appRules
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import com.rensavan.im.Peer
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 5: the main shell's tabs, home search, settings hub against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * One instance is handed to appRules and also used by every test step.
     */
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    @Test
    fun mainTabsShowMessagesAndMyPage() {
        compose.loginToMain()
        compose.see("推荐路线")
        compose.onNodeWithText("消息").performClick()
        compose.see("还没有聊天")
        compose.onNodeWithText("我的").performClick()
        compose.see("邀请好友")
    }

    @Test
    fun homeBannerOpensItsPromoPageAndCityPickerOpens() {
        compose.loginToMain()
        compose.onNodeWithText("上海").performClick()
        compose.see("热门城市")
        // Closes the city picker so the banner beneath it can be clicked.
        Espresso.pressBack()
        compose.onAllNodesWithText("安全出行周")[0].performClick()
        compose.see("和搭子见面前，先做好这几件事")
    }

    @Test
    fun anInAppLinkBannerOpensItsPageWhoseLinkCanBeCopied() {
        compose.loginToMain()
        // The guide banner can load later than the home screen, so it gets 30 seconds.
        compose.see("新手指南", 30_000)
        compose.onAllNodesWithText("新手指南")[0].performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("复制链接").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("复制链接").performClick()
        compose.see("链接已复制")
        // Reads the system clipboard. Only the path end is checked, so the host part of the copied
        // link is free.
        val copied = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertTrue(copied.endsWith("/pages/guide.html"))
    }

    @Test
    fun searchWithNoHitSaysSoAndKeepsTheWordInHistory() {
        compose.loginToMain()
        compose.onNodeWithText("搜运动 / 搭子 / 场馆").performClick()
        compose.see("热门运动")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("无此项目九七")
        compose.onNodeWithText("搜索").performClick()
        compose.see("没搜到「无此项目九七」")
        compose.onNodeWithContentDescription("清除").performClick()
        compose.see("历史搜索")
        compose.see("无此项目九七")
    }

    @Test
    fun moreOfASearchSectionListsEveryHitOfThatKind() {
        // A word unique to this run, so only the four users created next match it.
        val word = "搜更多" + System.nanoTime() % 100_000
        (1..4).forEach { Peer.create("$word$it") }
        compose.loginToMain()
        compose.onNodeWithText("搜运动 / 搭子 / 场馆").performClick()
        compose.see("热门运动")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(word)
        compose.onNodeWithText("搜索").performClick()
        // With four matching users the section offers 查看更多, and the list it opens must show all
        // four.
        compose.see("查看更多")
        compose.onNodeWithText("查看更多").performClick()
        (1..4).forEach { compose.see("$word$it") }
    }

    @Test
    fun aSportNicknameInSearchOffersToFindBuddiesForThatSport() {
        compose.loginToMain()
        compose.onNodeWithText("搜运动 / 搭子 / 场馆").performClick()
        compose.see("热门运动")
        // A short name for a sport rather than the full one. The result must offer buddies under
        // the full sport name.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("羽球")
        compose.onNodeWithText("搜索").performClick()
        compose.see("找羽毛球搭子")
    }

    @Test
    fun settingsHubOpensBlockListThemePrivacyPolicyAndDiagnostics() {
        compose.loginToMain()
        compose.onNodeWithText("我的").performClick()
        compose.see("邀请好友")
        compose.onNodeWithContentDescription("设置").performClick()
        compose.see("屏蔽列表")
        compose.onNodeWithText("账号设置").scrollIn().performClick()
        compose.see("主题风格")
        compose.onAllNodesWithText("主题风格", useUnmergedTree = true)[0].scrollIn().performClick()
        compose.see("选一个你喜欢的主页风格")
        // Two backs: from the theme screen to account settings, then to the settings hub.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.see("屏蔽列表")
        compose.onNodeWithText("隐私政策").scrollIn().performClick()
        // Drains the activities started so far and keeps the first VIEW intent, which is the
        // privacy page opened outside the app.
        val opened = generateSequence { shadowOf(compose.activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
        assertEquals("https://legal.example/privacy.html", opened?.dataString)
        // Eight quick taps on the version row open the hidden diagnostics screen.
        repeat(8) { compose.onNodeWithText("版本").scrollIn().performClick() }
        compose.see("宿主诊断")
    }
}
