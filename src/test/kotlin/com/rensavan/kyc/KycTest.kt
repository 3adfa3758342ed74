/*
 * Drives identity verification by name and ID number through the UI. fillIdentity logs in, walks
 * the settings path to the form, types into its two text fields and ticks the one toggleable
 * consent control; it never submits. One test submits a valid number and waits for the verified
 * state. The other alters the number and expects an inline error with the submit button disabled.
 */
package com.rensavan.kyc

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.im.idNo
import com.rensavan.coach.awaitExact
import com.rensavan.loginToMain
import com.rensavan.coach.openSettingsRow
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 13: identity verification by name and ID number (two-factor), from the account settings. */
@RunWith(RobolectricTestRunner::class)
class KycTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** Main → 我的 → 设置 → 账号设置 → 实名认证 → 开始实名认证, filled with [name] and [certNo] and consent given. */
    private fun fillIdentity(name: String, certNo: String) {
        compose.loginToMain()
        compose.openSettingsRow("账号设置")
        compose.awaitExact("实名认证")
        compose.onNodeWithText("实名认证").scrollIn().performClick()
        compose.awaitText("开始实名认证")
        compose.onNodeWithText("开始实名认证").performClick()
        compose.awaitText("真实姓名")
        // Text fields are picked by order among nodes that accept text input: index 0 is the name
        // and index 1 is the ID number.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(name)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(certNo)
        compose.onNode(isToggleable()).performClick()
    }

    @Test
    fun twoFactorCheckCompletesVerification() {
        fillIdentity("王小明", idNo())
        compose.onNodeWithText("提交实名认证").performClick()
        compose.awaitText("已完成实名认证")
    }

    @Test
    fun idNumberWithWrongCheckDigitIsFlaggedAndCannotBeSubmitted() {
        val good = idNo()
        // Replaces the final character with one that always differs from it: a number ending in
        // '1' gets '2', and any other number gets '1'.
        fillIdentity("王小明", good.dropLast(1) + (if (good.last() == '1') '2' else '1'))
        compose.awaitText("身份证号有误，请检查")
        compose.onNodeWithText("提交实名认证").assertIsNotEnabled()
    }
}
