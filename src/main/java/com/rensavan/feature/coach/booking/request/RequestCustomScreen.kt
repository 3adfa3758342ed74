/*
 * A Compose screen for sending a custom time-slot request to one coach. The user picks a start and
 * end time and may add a note. The form values live in remembered local state. The view model's ui
 * flow supplies the submitting, error and done flags. Submitting first checks that the end is
 * after the start, then passes the values to model.submit. When done turns true, a success toast
 * message is set and the screen pops back. The toast host sits in a Box above the scrolling form.
 */
package com.rensavan.feature.coach.booking.request

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.navigation.NavController
import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbGlobalErrorHost
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbToastType
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.booking.CoachDateTimePicker
import com.rensavan.feature.common.nav.popBackStackSafely
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun RequestCustomScreen(
    navController: NavController,
    coachId: String,
    model: RequestCustomViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen on every emission of model.ui. The done, submitting and
    // error fields read below always reflect the latest state.
    val uiState by model.ui.collectAsState()

    var toastMsg by remember { mutableStateOf<String?>(null) }

    // Show a toast and navigate back once submitted
    LaunchedEffect(uiState.done) {
        // The effect is keyed on done, so it runs on first composition with done false and again
        // only when done changes. This check skips the initial run.
        if (uiState.done) {
            toastMsg = "申请已提交，等待教练确认"
            popBackStackSafely(navController)
        }
    }

    // Default start: now + 24h, end: start + 1h
    val nowMs = epochMillis()
    var startAtMillis by remember { mutableStateOf(nowMs + 24L * 60 * 60 * 1000) }
    var endAtMillis by remember { mutableStateOf(nowMs + 24L * 60 * 60 * 1000 + 60 * 60 * 1000) }
    var note by remember { mutableStateOf("") }
    var formError by remember { mutableStateOf<String?>(null) }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "申请自定义时段",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { popBackStackSafely(navController) },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { contentPadding ->
        Box(modifier = Modifier.fillMaxSize()) {
            // imePadding sits before verticalScroll, so the scroll area shrinks by the keyboard's
            // height. Fields and the button can then scroll into view above the keyboard.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.lg),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                horizontalAlignment = Alignment.Start,
            ) {
                // 开始时间
                Text("开始时间 *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                // onMillis writes the picked value back into startAtMillis. The submit lambda
                // reads it from there.
                CoachDateTimePicker(
                    initialMillis = startAtMillis,
                    onMillis = { startAtMillis = it },
                )

                // 结束时间
                Text("结束时间 *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                CoachDateTimePicker(
                    initialMillis = endAtMillis,
                    onMillis = { endAtMillis = it },
                )

                // 备注
                SbTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = "备注（可选）",
                    placeholder = "向教练说明你的需求、偏好时间段等",
                    modifier = Modifier.fillMaxWidth(),
                    maxLength = 200,
                    singleLine = false,
                    minLines = 3,
                )

                // 错误
                formError?.let {
                    // formError comes from the local check in submit. uiState.error comes from the
                    // view model. Both can show at once.
                    Text(it, color = SbColors.Semantic.danger, style = SbTypeGenerated.labelSm)
                }
                uiState.error?.let {
                    Text(it, color = SbColors.Semantic.danger, style = SbTypeGenerated.labelSm)
                }

                Spacer(Modifier.height(SbSpacingGenerated.sm))

                // The lambda is remembered and rebuilt only when model or coachId changes. It
                // still sees current field values, because it captures the MutableState holders
                // behind the delegated vars and reads them when clicked.
                val submit: () -> Unit = remember(model, coachId) {
                    {
                        // Clearing the error first means a later valid attempt hides the old
                        // message before it submits.
                        formError = null
                        // Equal times are rejected too. For example, start 87,400,000 with end
                        // 87,400,000 fails, and the request is not sent.
                        if (endAtMillis <= startAtMillis) {
                            formError = "结束时间必须晚于开始时间"
                        } else {
                            // A blank or whitespace-only note such as "   " is sent as null
                            // instead of as text.
                            model.submit(coachId, startAtMillis, endAtMillis, note.ifBlank { null })
                        }
                    }
                }

                // Disabling the button while submitting blocks repeat taps from sending the
                // request more than once. The label and spinner follow the same flag.
                SbButton(
                    text = if (uiState.submitting) "提交中…" else "提交申请",
                    onClick = submit,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !uiState.submitting,
                    loading = uiState.submitting,
                )

                Spacer(Modifier.height(SbSpacingGenerated.xl))
            }

            // Toast overlay
            SbGlobalErrorHost(
                message = toastMsg,
                type = SbToastType.Success,
                onDismiss = { toastMsg = null },
            )
        }
    }
}
