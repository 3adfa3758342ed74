/*
 * Renders the login screen as a layered Box: a video background, a brand header, then either a
 * one-tap carrier-number login button with an SMS link, or an SMS-only button with a reason hint
 * once the check reports carrier login as unavailable. Data flows one way. The view model's
 * StateFlows are collected into Compose state, clicks call view model methods, and the view model
 * answers through its events flow, which becomes navigation or a toast. Login clicks are gated by
 * a local agreement checkbox, but the guest entry is not. Any toast message shows at the bottom
 * and clears itself after two seconds.
 */
package com.rensavan.feature.auth.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.guestModeEnabled
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbToast
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.loginvideo.LoginVideoBackground
import com.rensavan.feature.auth.ui.AuthEvent
import com.rensavan.feature.auth.ui.UiState
import com.rensavan.feature.shared.resources.Res
import com.rensavan.feature.shared.resources.logo

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * 登录页：视频背景 + 品牌抬头 + 本机号码一键登录 / 验证码登录 + 访客入口 + 协议勾选。
 * 未勾选协议时点击登录只提示，不发起登录。
 */
@Composable
fun AuthLoginScreen(
    navController: NavController,
    viewModel: AuthLoginViewModel = koinViewModel(),
) {
    // ui is only checked for Loading, which disables every button and switches the one-tap label
    // to the in-progress text.
    val ui by viewModel.ui.collectAsState()
    val authState by viewModel.authState.collectAsState()
    // operatorChecked and operatorEnabled together choose the layout below. Until the check
    // finishes (checked false), the one-tap branch is shown, and its button stays disabled unless
    // enabled is already true.
    val operatorEnabled by viewModel.operatorEnabled.collectAsState()
    val operatorChecked by viewModel.operatorChecked.collectAsState()
    val operatorUnavailableReason by viewModel.operatorUnavailableReason.collectAsState()
    // Null means no toast is showing; any non-null string is rendered by the block at the end of
    // the outer Box.
    var toastMsg by remember { mutableStateOf<String?>(null) }
    // Held with remember, so it starts false whenever the screen enters composition, and login
    // clicks only produce the agreement toast until the user ticks it.
    var agreed by remember { mutableStateOf(false) }

    // 进入登录页即检查本机号码一键登录是否可用，决定显示「本机号码一键登录」还是验证码登录。
    LaunchedEffect(Unit) { viewModel.checkOperatorVerifyEnable() }

    // Keyed on the view model, so collection restarts only if a different instance is passed in.
    // collectLatest would cancel an unfinished handler when a new event arrives, though each
    // branch here returns immediately.
    LaunchedEffect(viewModel) {
        viewModel.events.collectLatest { e ->
            when (e) {
                is AuthEvent.NavToSmsVerify -> navController.navigate("auth/sms")
                is AuthEvent.NavToProfileSetup -> navController.navigate("auth/profile-setup") { popUpTo("auth/login") { inclusive = true } }
                // popUpTo with inclusive also removes auth/login from the back stack, so pressing
                // back from main leaves the app flow instead of returning here. The SMS route
                // keeps login underneath it.
                AuthEvent.NavToMain -> navController.navigate("main") { popUpTo("auth/login") { inclusive = true } }
                // 访客路径：与登录成功同去 main
                AuthEvent.NavToGuestMain -> navController.navigate("main") { popUpTo("auth/login") { inclusive = true } }
                // Already on the login destination, so this event changes nothing here.
                AuthEvent.NavToLogin -> Unit
                is AuthEvent.ShowToast -> toastMsg = e.message
            }
        }
    }

    // Disabled colors keep the brand hues at reduced alpha (0.45 for the container, 0.7 for the
    // content) instead of switching to a neutral palette.
    val brandBtn = ButtonDefaults.buttonColors(
        containerColor = SbColors.Brand.primary,
        contentColor = SbColors.Neutral.surface,
        disabledContainerColor = SbColors.Brand.primary.copy(alpha = 0.45f),
        disabledContentColor = SbColors.Neutral.surface.copy(alpha = 0.7f),
    )
    // The shape and padding are shared by both primary-button variants, so the two branches look
    // identical apart from their content.
    val pillShape = RoundedCornerShape(SbRadiusGenerated.pill)
    val btnPadding = PaddingValues(horizontal = 18.dp, vertical = 14.dp)

    // Children draw in order, so the video sits underneath while the Column and the toast paint
    // over it.
    Box(modifier = Modifier.fillMaxSize().background(SbColors.Neutral.background), contentAlignment = Alignment.Center) {
        // 登录视频背景
        LoginVideoBackground()

        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding().padding(horizontal = SbSpacingGenerated.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(SbSpacingGenerated.xxxl))
            // 品牌抬头
            Image(
                painter = painterResource(Res.drawable.logo),
                contentDescription = "嗒搭",
                modifier = Modifier.size(56.dp).clip(RoundedCornerShape(SbRadiusGenerated.lg)),
            )
            Spacer(Modifier.height(SbSpacingGenerated.lg))
            Text("欢迎来到嗒搭", color = SbColors.Neutral.ink, style = SbTypeGenerated.headlineLg)
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text("登录后找到你的运动搭子", color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd)

            // The weighted spacer takes all leftover height, pinning the header to the top and the
            // buttons and agreement row to the bottom.
            Spacer(Modifier.weight(1f))

            // This branch is only taken after a completed check that came back disabled, so a
            // pending check never hides the one-tap button.
            if (operatorChecked && !operatorEnabled) {
                Button(
                    onClick = { if (!agreed) toastMsg = "请先阅读并同意《用户协议》与《隐私政策》" else viewModel.goSmsLogin() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = ui !is UiState.Loading,
                    shape = pillShape,
                    colors = brandBtn,
                    contentPadding = btnPadding,
                ) { AuthLoginScreenState.operatorUnavailableButtonContent() }
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                // The hint text is derived from the reason the view model reported, and is shown
                // centered under the SMS button.
                Text(
                    operatorUnavailableHint(operatorUnavailableReason),
                    style = SbTypeGenerated.labelSm,
                    color = SbColors.Neutral.ink2,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // enabled requires operatorEnabled as well as not-Loading, so the button is
                // visible but inert while the availability check is still running.
                Button(
                    onClick = { if (!agreed) toastMsg = "请先阅读并同意《用户协议》与《隐私政策》" else viewModel.loginWithOperator() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = ui !is UiState.Loading && operatorEnabled,
                    shape = pillShape,
                    colors = brandBtn,
                    contentPadding = btnPadding,
                ) {
                    Text(
                        if (ui is UiState.Loading) "登录中..." else "本机号码一键登录",
                        style = SbTypeGenerated.titleMd,
                    )
                }
                Spacer(Modifier.height(SbSpacingGenerated.md))
                // The SMS path stays reachable even when one-tap login is available, and it is
                // guarded by the same agreement check.
                TextButton(
                    onClick = { if (!agreed) toastMsg = "请先阅读并同意《用户协议》与《隐私政策》" else viewModel.goSmsLogin() },
                    enabled = ui !is UiState.Loading,
                    content = { AuthLoginScreenState.smsLoginButtonContent() },
                )
            }

            // ---- 随便看看（访客模式）：仅 [guestModeEnabled] 打开且当前未登录时展示 ----
            if (guestModeEnabled && authState !is AuthState.Authenticated) {
                Spacer(Modifier.height(SbSpacingGenerated.md))
                // The guest click deliberately skips the agreement check, unlike the login
                // buttons. The whole entry disappears once authState becomes Authenticated.
                TextButton(
                    onClick = { viewModel.browseAsGuest() },
                    enabled = ui !is UiState.Loading,
                    content = { AuthLoginScreenState.guestLoginButtonContent() },
                )
            }

            Spacer(Modifier.height(SbSpacingGenerated.lg))
            // 用户协议区域
            val uriHandler = LocalUriHandler.current
            // The agreement row is top-aligned so the checkbox lines up with the first line of
            // text if the text wraps.
            Row(
                modifier = Modifier.padding(bottom = SbSpacingGenerated.lg),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // A hand-built 16dp checkbox. clip comes before background so the fill stays
                // inside the rounded corners, and the border draws the brand outline in both
                // states.
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(RoundedCornerShape(SbRadiusGenerated.sm))
                        .background(if (agreed) SbColors.Brand.primary else Color.Transparent)
                        .border(1.5.dp, SbColors.Brand.primary, RoundedCornerShape(SbRadiusGenerated.sm))
                        .clickable { agreed = !agreed },
                    contentAlignment = Alignment.Center,
                ) {
                    // The check mark only exists while agreed is true; the box is transparent
                    // otherwise.
                    if (agreed) {
                        Text("✓", color = SbColors.Neutral.surface, style = SbTypeGenerated.labelMd)
                    }
                }
                Spacer(Modifier.width(SbSpacingGenerated.sm))
                Row(verticalAlignment = Alignment.Top) {
                    // The plain-text pieces toggle agreed just like the box does, while the
                    // bracketed titles open their documents through the platform URI handler and
                    // leave agreed unchanged.
                    Text(
                        text = "已阅读并同意",
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.labelMd,
                        modifier = Modifier.clickable { agreed = !agreed }
                    )
                    Text(
                        text = "《用户协议》",
                        color = SbColors.Brand.primary,
                        style = SbTypeGenerated.labelMd,
                        modifier = Modifier.clickable { uriHandler.openUri("https://legal.example/agreement.html") }
                    )
                    Text(
                        text = "与",
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.labelMd,
                        modifier = Modifier.clickable { agreed = !agreed }
                    )
                    Text(
                        text = "《隐私政策》",
                        color = SbColors.Brand.primary,
                        style = SbTypeGenerated.labelMd,
                        modifier = Modifier.clickable { uriHandler.openUri("https://legal.example/privacy.html") }
                    )
                }
            }
        }

        // The toast is aligned in the outer Box rather than the Column, so it overlays the content
        // without shifting the layout.
        toastMsg?.let {
            Box(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) { SbToast(it) }
            // The effect is keyed on the message text. For example, a toast set at 0 ms clears at
            // about 2000 ms, but a different message set at 1500 ms restarts the timer and clears
            // at about 3500 ms. Setting the same text again does not change state, so the timer
            // does not restart.
            LaunchedEffect(it) { delay(2000); toastMsg = null }
        }
    }
}
