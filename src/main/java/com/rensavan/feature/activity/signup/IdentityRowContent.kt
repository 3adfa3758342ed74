/*
 * Fills the real-name identity row from uiDelegate.value.identity, first with a status text or
 * label for each state, then, in some states, an action button. Loading and Verified use
 * RaceRowText, while NeedsSupplement, NotVerified and Failed show a weighted RaceLabel. idColor
 * tints only the two prompt states; Failed always uses the danger colour with its own message.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRowText
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun RowScope.identityContent(
    idColor: Color,
    onVerifyIdentity: () -> Unit,
    vm: ActivitySignupViewModel,
    uiDelegate: State<ActivitySignupUiState>,
) {
    // Binding s lets the Verified and Failed branches read maskedName and message from the matched
    // instance.
    when (val s = uiDelegate.value.identity) {
        SignupIdentity.Loading -> RaceRowText(text = null, placeholder = "正在获取实名状态…")
        SignupIdentity.NeedsSupplement ->
            RaceLabel(
                "为便于发起人办理活动保险，需补充一次实名信息",
                modifier = Modifier.weight(1f),
                color = idColor,
                style = RaceText.sans(13.5f, FontWeight.Bold),
            )
        is SignupIdentity.Verified ->
            RaceRowText(s.maskedName?.let { "已实名 $it" } ?: "已实名") {
                RaceLabel(
                    "✓",
                    color = RaceColors.ink,
                    style = RaceText.sans(13.5f, FontWeight.Bold),
                )
            }
        SignupIdentity.NotVerified ->
            RaceLabel(
                "报名需先完成实名认证",
                modifier = Modifier.weight(1f),
                color = idColor,
                style = RaceText.sans(13.5f, FontWeight.Bold),
            )
        // Unsupported composes nothing in either pass, so the row stays empty.
        SignupIdentity.Unsupported -> Unit
        is SignupIdentity.Failed ->
            RaceLabel(
                s.message,
                modifier = Modifier.weight(1f),
                color = RaceColors.danger,
                style = RaceText.sans(13.5f, FontWeight.Bold),
            )
    }
    // A second pass over the same state adds the button, so it always follows the label.
    // Failed retries through vm.reloadIdentity, while the other two buttons call
    // onVerifyIdentity.
    when (uiDelegate.value.identity) {
        // Loading and Verified fall to the else branch, so they never get a button.
        SignupIdentity.NeedsSupplement ->
            RaceButton("补充实名信息", onVerifyIdentity, compact = true)
        SignupIdentity.NotVerified ->
            RaceButton("去实名认证", onVerifyIdentity, compact = true)
        is SignupIdentity.Failed ->
            RaceButton("重试", { vm.reloadIdentity() }, style = RaceButtonStyle.Ghost, compact = true)
        else -> Unit
    }
}
