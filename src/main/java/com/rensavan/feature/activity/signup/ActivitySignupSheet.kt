/*
 * Renders one activity's signup sheet. It seeds the view model with the given context, loads it,
 * then reads the model's UI state to draw the form and three nested sheets: emergency contacts,
 * disclaimer and exit rules. The paid, submitted and duplicate flags are each passed to a caller
 * callback and then consumed on the model, so each true value triggers its callback once. The
 * three show flags live here and are passed as state objects, so the section composables can read
 * and reset them. The helpers below build the error text, the identity prompt, the refund hint and
 * the masked phone number.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.detail.refundNowText
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.ui.activityErrorMessage
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * 约定报名面板：加载报名上下文后展示报名表单，并按需弹出紧急联系人、免责声明、
 * 退出规则子面板。收款、报名、重复报名的结果通过回调交给调用方；
 * 提交逻辑在 [ActivitySignupViewModel] 中，本层只渲染状态。
 */
@Composable
fun ActivitySignupSheet(
    activityId: String,
    context: SignupContext,
    onDismiss: () -> Unit,
    // 收款成功回调。
    onPaid: () -> Unit,
    // 报名成功回调。
    onSigned: () -> Unit,
    onAddContact: () -> Unit,
    // 实名认证入口，默认关闭面板。
    onVerifyIdentity: () -> Unit = { onDismiss() },
    // 重复报名回调，参数为服务端下发的文案；默认关闭面板。
    onDuplicate: (String?) -> Unit = { onDismiss() },
    model: ActivitySignupViewModel = koinViewModel(
        key = "signup-$activityId",
        parameters = { parametersOf(activityId) },
    ),
) {
    val uiState = model.ui.collectAsState()
    val ui by uiState

    // Keyed on Unit, so this runs once when the sheet enters composition, and setContext runs
    // before load. A later change to the context passed in does not reload.
    LaunchedEffect(Unit) {
        model.setContext(context)
        model.load()
    }
    // 回到前台时通知 VM 刷新。
    LifecycleResumeEffect(model) {
        // LifecycleResumeEffect requires an onPauseOrDispose block, and it is empty because
        // resuming leaves nothing to undo.
        model.onResumed(); onPauseOrDispose { }
    }

    // 各结果只处理一次：回调后立即消费。
    LaunchedEffect(ui.paidOutcome) { if (ui.paidOutcome) { onPaid(); model.consumeOutcome() } }
    // Both consume calls reset the flag, so the next false value does not call onSigned again.
    LaunchedEffect(ui.submitted) { if (ui.submitted) { onSigned(); model.consumeSubmitted(); model.consumeOutcome() } }
    LaunchedEffect(ui.duplicate) { if (ui.duplicate) { onDuplicate(ui.serverMessage); model.consumeOutcome() } }

    val showContactsState = remember { mutableStateOf(false) }
    var showContacts by showContactsState
    val showDisclaimerState = remember { mutableStateOf(false) }
    var showDisclaimer by showDisclaimerState
    val showRulesState = remember { mutableStateOf(false) }
    var showRules by showRulesState
    // The fee is in fen, so any positive amount counts as paid, and zero or less counts as free.
    val isPaid = context.feeFen > 0

    RaceTheme {
    RaceSheet(onDismiss) {
        SignupFormContent(
            onDismiss, context, model, uiState, onAddContact, isPaid, onVerifyIdentity,
            showDisclaimerState, showContactsState, showRulesState,
        )
        }

        if (showContacts) {
            RaceSheet({ showContacts = false }) {
                EmergencyContactsSection(onAddContact, showContactsState, uiState, model)
            }
        }

        if (showDisclaimer) {
            RaceSheet({ showDisclaimer = false }) {
                DisclaimerSection(model, showDisclaimerState, uiState)
            }
        }

        val policy = context.policy
        // The rules sheet needs a policy, so with showRules true and a null policy nothing is
        // shown.
        if (showRules && policy != null) {
            RaceSheet({ showRules = false }) {
                RefundRulesSection(policy, context, showRulesState)
            }
        }
}
}

/** 退出规则的当前退款提示，口径委派 [refundNowText]。 */
internal fun refundNowShort(p: RefundPolicy, c: SignupContext): String =
    refundNowText(p, c.feeFen, c.startAt, null, epochMillis())

/** 报名错误文案：本地校验错误优先，其次服务端错误；无错误返回 null。 */
internal fun signupErrorText(ui: ActivitySignupUiState): String? {
    // The "pick one" prompt is only used when contacts exist. With an empty list the same code
    // falls through to the generic mapping below.
    if (ui.localError == "ACTIVITY_EMERGENCY_REQUIRED" && ui.contacts.isNotEmpty()) return "请选择一位紧急联系人"
    if (ui.localError == "ACTIVITY_IDENTITY_REQUIRED") return identityRequiredMessage(ui.identity)
    ui.localError?.let { return activityErrorMessage(it) }
    val code = ui.serverError ?: return null
    // 重复报名时优先使用服务端下发的文案。
    if (code == "ACTIVITY_SIGNUP_DUPLICATE" && !ui.serverMessage.isNullOrBlank()) return ui.serverMessage
    return activityErrorMessage(code)
}

/** 实名未通过时的提示文案：待补录 / 加载失败 / 加载中 / 其余为未认证。 */
fun identityRequiredMessage(identity: SignupIdentity): String = when (identity) {
    SignupIdentity.NeedsSupplement -> "请先补充一次实名信息"
    is SignupIdentity.Failed -> "实名状态加载失败，请重试"
    SignupIdentity.Loading -> "正在获取实名状态，请稍候"
    else -> "报名需先完成实名认证"
}

/** 手机号脱敏：保留前 3 位和后 4 位；不足 7 位或已含 * 时原样返回。 */
internal fun maskPhone(phone: String): String =
    if (phone.length >= 7 && !phone.contains('*')) phone.take(3) + "****" + phone.takeLast(4) else phone
