/*
 * Renders the SMS login screen: a +86 phone field shown in 3-4-4 groups, a code input, a send
 * button with a countdown, and an inline toast. The screen reads all state from the model's data
 * flow as s, and sends edits back through onPhoneChange, onCodeChange and sendCode. Navigation and
 * toast requests arrive one at a time on the model's events flow. Focus starts on the phone field
 * and moves to the code input once s.codeSent becomes true. Moving on to main or profile setup
 * also pops auth/login, so back does not return to the auth flow.
 */
package com.rensavan.feature.auth.sms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCodeInput
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.ui.AuthEvent
import com.rensavan.feature.common.nav.popBackStackSafely
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * Changes only what is displayed: the value held in state stays ungrouped, so "13812345678" is
 * stored as is and shown as "138 1234 5678". The offset mapping below must agree with where these
 * spaces are inserted.
 */
private val PhoneGroupTransformation: VisualTransformation = VisualTransformation { text: AnnotatedString ->
    val raw = text.text
    val out = StringBuilder()
    // A space goes in before the characters at indexes 3 and 7, never after the last one. "1234"
    // becomes "123 4", while "123" gets no space at all.
    raw.forEachIndexed { index, c ->
        if (index == 3 || index == 7) out.append(' ')
        out.append(c)
    }
    val outStr = out.toString()
    // Maps a caret position in the raw text to the grouped text by adding the spaces that come
    // before it. It clamps to the raw length first.
    fun toTransformed(o: Int): Int {
        val i = o.coerceIn(0, raw.length)
        // Worked values for an 11-digit number: 3 maps to 3 (just before the first space), 4 to 5,
        // 8 to 10, and 11 to 13.
        return i + (if (i > 3) 1 else 0) + (if (i > 7) 1 else 0)
    }
    // The inverse mapping. In the grouped text the first space sits at index 3 and the second at
    // index 8, so the thresholds here are 3 and 8 rather than 3 and 7.
    fun fromTransformed(t: Int): Int {
        val i = t.coerceIn(0, outStr.length)
        // Worked values: 4 maps to 3 (a caret just after the first space is treated as after
        // "138"), 8 to 7, 9 to 7, and 13 to 11. The result is clamped so a short raw string cannot
        // produce an offset past its end.
        val spacesBefore = (if (i > 3) 1 else 0) + (if (i > 8) 1 else 0)
        return (i - spacesBefore).coerceIn(0, raw.length)
    }
    TransformedText(
        AnnotatedString(outStr),
        object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int = toTransformed(offset)

            override fun transformedToOriginal(offset: Int): Int = fromTransformed(offset)
        },
    )
}

/** 手机号验证码登录屏：输入手机 + 验证码。 */
@Composable
fun SmsVerifyScreen(
    navController: NavController,
    model: SmsVerifyViewModel = koinViewModel(),
) {
    // Every emission recomposes the screen, so canSend, the button text and the colours below are
    // all recomputed from s on each change.
    val s by model.data.collectAsState()
    // The message currently shown in the inline toast; null hides the toast.
    var toast by remember { mutableStateOf<String?>(null) }

    // 跳转时连同登录页一起出栈。
    LaunchedEffect(model) {
        // The collector is keyed on model, so it restarts only when the model instance changes.
        // collectLatest cancels the handling of an event if a newer one arrives first.
        model.events.collectLatest { ev ->
            when (ev) {
                AuthEvent.NavToMain -> navController.navigate("main") {
                    // With inclusive = true, auth/login and every entry above it (this screen
                    // included) leave the back stack.
                    popUpTo("auth/login") { inclusive = true }
                }
                is AuthEvent.NavToProfileSetup -> navController.navigate("auth/profile-setup") {
                    popUpTo("auth/login") { inclusive = true }
                }
                // Leaves through the same call as the top bar's back arrow.
                AuthEvent.NavToLogin -> navController.popBackStackSafely()
                is AuthEvent.ShowToast -> toast = ev.message
                // Not sent by this screen's model.
                AuthEvent.NavToSmsVerify, AuthEvent.NavToGuestMain -> Unit
            }
        }
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "",
                action = IconAction(
                    Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.surface,
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = SbSpacingGenerated.xxl),
        ) {
            Spacer(Modifier.height(SbSpacingGenerated.md))
            Text("输入手机号", style = SbTypeGenerated.headlineLg, color = SbColors.Neutral.ink)
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            Text(
                "未注册的手机号验证通过后将自动创建账号",
                style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xxxl))

            // focus 规则：进屏聚焦手机号，发码成功后切到验证码。
            val phoneFocus = remember { FocusRequester() }
            // codeFocus is handed to SbCodeInput as externalFocus, so this screen, not the input,
            // decides when the code cells gain focus.
            val codeFocus = remember { FocusRequester() }

            // 进屏聚焦手机号。
            LaunchedEffect(Unit) { phoneFocus.requestFocus() }
            // 发码成功后把焦点切给验证码。
            LaunchedEffect(s.codeSent) { if (s.codeSent) codeFocus.requestFocus() }

            // 手机号：无边框，底部 2.dp 一根线，unfocused divider / focused 主色线。
            var phoneFocused by remember { mutableStateOf(false) }
            // BasicTextField is used so the hint text and the separate 2.dp underline below can be
            // drawn by hand.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("+86", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink2)
                Spacer(Modifier.width(SbSpacingGenerated.md))
                // onValueChange passes on exactly what the field produces, with no grouping
                // spaces. Any digit or length filtering happens in onPhoneChange.
                androidx.compose.foundation.text.BasicTextField(
                    value = s.phone,
                    onValueChange = model::onPhoneChange,
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(phoneFocus)
                        .onFocusChanged { phoneFocused = it.isFocused },
                    textStyle = SbTypeGenerated.headlineLg.copy(color = SbColors.Neutral.ink, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold, letterSpacing = 1.sp),
                    cursorBrush = SolidColor(SbColors.Brand.primary),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    visualTransformation = PhoneGroupTransformation,
                    decorationBox = { inner ->
                        if (s.phone.isEmpty()) {
                            // The placeholder is drawn before inner(), so the cursor is painted on
                            // top of the hint while the field is empty.
                            Text(
                                "请输入手机号",
                                // Placeholder headline-lg + low contrast (divider token) so it reads as a hint
                                // inside the huge display font, not an empty giant line.
                                style = SbTypeGenerated.headlineLg.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold),
                                color = SbColors.Neutral.divider,
                            )
                        }
                        inner()
                    },
                )
                // 清空按钮：20.dp 圆形背景 + 12.dp ink-3 × clear。
                if (s.phone.isNotEmpty()) {
                    // Clearing goes through onPhoneChange("") instead of touching state directly,
                    // so the same model rules apply as for typing.
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(SbColors.Functional.skeleton)
                            .clickable { model.onPhoneChange("") },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "清空手机号",
                            modifier = Modifier.size(12.dp),
                            tint = SbColors.Neutral.ink3,
                        )
                    }
                }
            }
            Spacer(Modifier.height(SbSpacingGenerated.md))
            // The underline colour follows phoneFocused, which onFocusChanged on the field keeps
            // current.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .clip(RoundedCornerShape(1.dp))
                    .background(if (phoneFocused) SbColors.Brand.primary else SbColors.Neutral.divider),
            )

            Spacer(Modifier.height(SbSpacingGenerated.xxl))

            // 验证码 label + 已发送提示
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("验证码", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                Spacer(Modifier.weight(1f))
                // The length check keeps takeLast(4) from showing a tail shorter than four digits.
                if (s.codeSent && s.phone.length >= 4) {
                    Text(
                        "已发送至尾号 ${s.phone.takeLast(4)}",
                        style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3,
                    )
                }
            }
            Spacer(Modifier.height(SbSpacingGenerated.md))
            // autoFocus is off because the s.codeSent effect above moves focus here instead.
            SbCodeInput(
                value = s.code,
                onChange = model::onCodeChange,
                cellWidth = 47.dp,
                cellHeight = 58.dp,
                externalFocus = codeFocus,
                autoFocus = false,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xxl))

            // 发送验证码按钮：倒计时中置灰，可发送时主色高亮，否则淡主色。
            val canSend = s.countdownSec == 0 && s.phone.length == 11
            // The order of cases matters: while countdownSec > 0 the countdown text wins even when
            // codeSent is true. "重新发送验证码" appears only after the countdown reaches 0.
            val sendText = when {
                s.countdownSec > 0 -> "${s.countdownSec}s 后重新获取"
                s.codeSent -> "重新发送验证码"
                else -> "获取验证码"
            }
            // Three looks: grey while counting down, 0.12 primary when a send is allowed, and 0.06
            // primary when the number is incomplete.
            val pillTrack = when {
                s.countdownSec > 0 -> SbColors.Functional.skeleton
                canSend -> SbColors.Brand.primary.copy(alpha = 0.12f)
                else -> SbColors.Brand.primary.copy(alpha = 0.06f)
            }
            val pillFg = when {
                s.countdownSec > 0 -> SbColors.Neutral.ink3
                canSend -> SbColors.Brand.primary
                else -> SbColors.Brand.primary.copy(alpha = 0.45f)
            }
            // clickable(enabled = canSend) blocks repeat sends during the countdown. The colours
            // only signal this; they do not enforce it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(pillTrack)
                    .clickable(enabled = canSend) { model.sendCode() },
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.Text(
                    sendText,
                    style = SbTypeGenerated.titleMd,
                    color = pillFg,
                )
            }

            Spacer(Modifier.height(SbSpacingGenerated.lg))

            // 底部 ghost hint：「号码仅用于登录验证 · 验证码输入完成后自动登录」
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = SbColors.Neutral.ink3,
                )
                Spacer(Modifier.width(SbSpacingGenerated.xs))
                Text(
                    "号码仅用于登录验证 · 验证码输入完成后自动登录",
                    style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3,
                )
            }

            // Toast 内联
            toast?.let {
                Spacer(Modifier.height(SbSpacingGenerated.lg))
                SbToast(it)
                // The timer is keyed on the message text. A different message restarts the 2 s
                // delay. Setting the same string again leaves toast unchanged, so the delay is not
                // extended. When the delay ends, toast is set back to null, which removes this
                // block.
                LaunchedEffect(it) { kotlinx.coroutines.delay(2000); toast = null }
            }
        }
    }
}
