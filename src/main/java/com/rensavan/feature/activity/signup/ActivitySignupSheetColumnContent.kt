/*
 * Renders the signup confirmation sheet body as a sequence of rows inside the caller's column. It
 * starts with the activity summary, then the signup rows, the fee block for paid activities, and
 * the primary button with its messages. Every value is read from uiState.value during composition,
 * so the sheet recomposes as the view model updates that state. User actions either call the view
 * model directly or set the caller-owned MutableState flags that govern the disclaimer, contacts
 * and rules overlays. Rows that need attention are found by matching localError or serverError
 * against fixed error-code strings.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceAlipayIcon
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRow
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.lineEnd
import com.rensavan.feature.activity.ui.signupReminderNotice

/**
 * Content of the signup sheet, placed in the `RaceSheet` column slot.
 */
@Composable
internal fun ColumnScope.SignupFormContent(
    onDismiss: () -> Unit,
    context: SignupContext,
    vm: ActivitySignupViewModel,
    uiState: State<ActivitySignupUiState>,
    onAddContact: () -> Unit,
    paid: Boolean,
    onVerifyIdentity: () -> Unit,
    showDisclaimer: MutableState<Boolean>,
    showContacts: MutableState<Boolean>,
    showRules: MutableState<Boolean>,
) {
    // Sheet header with close action.
    RaceSheetHeader("确认报名", onDismiss)

    // Activity summary card — cover art + name + time · location.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .lineBottom(RaceDims.stroke, RaceColors.ink)
            .padding(bottom = RaceDims.stroke)
            .padding(top = 10.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cover has no content description and is cropped to a 54dp square; the mapLand
        // background shows behind it whenever no image has been drawn.
        AsyncImage(
            model = context.coverUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(54.dp)
                .background(RaceColors.mapLand),
        )
        Column {
            // The title comes first, above a single mono line that is built from context.startAt
            // and the optional meeting place.
            RaceLabel(text = context.title, color = RaceColors.ink, style = RaceText.heavy(15f, lh = 1.3f))
            // 日期 星期 时间 · 集合地点
            val date = RaceDates.dateBlock(context.startAt).first
            val weekday = RaceDates.weekdayCn(context.startAt)
            val hm = RaceDates.hm(context.startAt)
            // A null meetLocation yields an empty suffix, so no dangling separator appears; a
            // location "A" yields " · A".
            val place = context.meetLocation?.let { " · $it" } ?: ""
            RaceLabel(
                text = "$date $weekday $hm$place", color = RaceColors.mute,
                style = RaceText.mono(10.5f, 0.04f),
            )
        }
    }

    // Load failure: tap to retry.
    if (uiState.value.loadError != null) {
        // The row is shown only while loadError is non-null, and tapping it calls vm.load() again.
        RaceRow("加载失败", onClick = { vm.load() }) {
            loadErrorContent(uiState)
        }
    }

    // Identity rows, only when identity is supported for this activity.
    if (uiState.value.identity != SignupIdentity.Unsupported) {
        // The match is on exact code strings from either the local check or the server. When any
        // of the three codes is present, the identity row is drawn in the danger color instead of
        // ink.
        val identityIncomplete =
            uiState.value.localError == "ACTIVITY_IDENTITY_REQUIRED" ||
                uiState.value.serverError == "KYC_LEVEL_REQUIRED" ||
                uiState.value.serverError == "ACTIVITY_IDENTITY_MISSING"
        // Consent can be flagged either by local validation or by the server, and both use the
        // same code.
        val consentMissing =
            uiState.value.localError == "ACTIVITY_IDENTITY_CONSENT_REQUIRED" ||
                uiState.value.serverError == "ACTIVITY_IDENTITY_CONSENT_REQUIRED"
        val warnColor = if (identityIncomplete) RaceColors.danger else RaceColors.ink
        RaceRow("实名信息") { identityContent(warnColor, onVerifyIdentity, vm, uiState) }
        // consentContent receives the consentMissing flag so it can mark the missing consent.
        RaceRow("实名授权") { consentContent(vm, uiState, consentMissing) }
    }

    // Disclaimer acknowledgement.
    val disclaimerMissing =
        uiState.value.localError == "ACTIVITY_DISCLAIMER_REQUIRED" ||
            uiState.value.serverError == "ACTIVITY_DISCLAIMER_REQUIRED"
    // The disclaimer row receives the missing flag and the caller-owned showDisclaimer state.
    RaceRow("免责声明") { disclaimerContent(vm, uiState, disclaimerMissing, showDisclaimer) }

    // Emergency contact card.
    val selectedContact = uiState.value.contacts.firstOrNull { it.id == uiState.value.selectedContactId }
    // The order of checks matters. A contacts load error is checked first, so tapping retries the
    // load even if the list is also empty. Only a loaded but empty list leads to onAddContact, and
    // otherwise the caller's contact picker flag is set.
    val emergencyAction: () -> Unit = {
        if (uiState.value.contactsLoadError != null) {
            vm.reloadContacts()
        } else if (uiState.value.contacts.isEmpty()) {
            onAddContact()
        } else {
            showContacts.value = true
        }
    }
    RaceRow("紧急联系人", onClick = emergencyAction) { contactContent(selectedContact, uiState) }

    // Optional message entry.
    val toggle = vm::toggleOptional
    // Tapping the optional row calls vm.toggleOptional, and the rows below depend on
    // optionalExpanded.
    RaceRow("选填", onClick = toggle) { optionalLabelContent(uiState) }

    // The note and equipment rows are composed only while optionalExpanded is true.
    if (uiState.value.optionalExpanded) {
        RaceRow("给发起人留言") { noteContent(vm, uiState) }
        RaceRow("装备说明") { equipmentContent(vm, uiState) }
    }

    // Paid: fee block.
    if (paid) {
        // IntrinsicSize.Min gives the row the height of its tallest child. That lets fillMaxHeight
        // on the fee column stretch the coral panel to match the text column beside it.
        Row(
            modifier = Modifier
                .padding(top = 14.dp)
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .background(RaceColors.card)
                .border(RaceDims.stroke, RaceColors.ink)
                .padding(RaceDims.stroke),
            verticalAlignment = Alignment.Top,
        ) {
            // Fee amount.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(RaceColors.coral)
                    .lineEnd(RaceDims.stroke, RaceColors.ink)
                    .padding(end = RaceDims.stroke)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                RaceKick("报名费", color = RaceColors.ink)
                // feeFen is formatted by RaceMoney.yuanFixed, the same call used for the pay
                // button label, so the fee and the button show the same amount text.
                RaceLabel(text = RaceMoney.yuanFixed(context.feeFen), color = RaceColors.ink, style = RaceText.bebas(42f, 0.9f))
            }
            // weight(1f) gives this column all the width left after the fee panel.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp, vertical = 9.dp),
            ) {
                // Payment method: single fixed channel.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RaceAlipayIcon(16.dp)
                    RaceLabel(text = "支付宝支付", color = RaceColors.ink, style = RaceText.sans(12.5f, FontWeight.ExtraBold, lh = 1.75f))
                }
                // Refund summary plus a link that opens the full rules, only when a policy exists.
                val policy = context.policy
                // Copying the policy into a local val allows the smart cast needed for
                // refundNowShort. Without a policy, the refund line and the rules link are both
                // omitted.
                if (policy != null) {
                    val links = buildAnnotatedString {
                        append(refundNowShort(policy, context))
                        append(" · ")
                        if (context.policy != null) {
                            withStyle(SpanStyle(color = RaceColors.coral, fontWeight = FontWeight.ExtraBold)) {
                                append("退款规则 ›")
                            }
                        }
                    }
                    // The whole label is clickable, not only the coral span, and a tap sets
                    // showRules.
                    RaceLabel(
                        text = links, modifier = Modifier.clickable { showRules.value = true },
                        color = RaceColors.ink, style = RaceText.sans(12.5f, lh = 1.75f),
                    )
                }
            }
        }
    }

    // Primary action.
    Column(
        modifier = Modifier.padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // For example, paid with awaitingConfirm gives "刷新支付结果", paid alone gives "支付" plus the
        // fee, and unpaid gives "确认报名" whatever the value of awaitingConfirm.
        val ctaLabel =
            if (paid && uiState.value.awaitingConfirm) "刷新支付结果"
            else if (paid) "支付 ${RaceMoney.yuanFixed(context.feeFen)}"
            else "确认报名"
        // The button is disabled while loading or after a load failure. submitting only drives the
        // loading indicator and does not appear in the enabled expression.
        RaceButton(
            text = ctaLabel,
            onClick = vm::submit,
            enabled = !uiState.value.loading && uiState.value.loadError == null,
            loading = uiState.value.submitting,
        )
    }

    // payMessage takes precedence over the signup error; it uses the body color unless flagged as an error.
    val errText = uiState.value.payMessage ?: signupErrorText(uiState.value)
    // The body color is used only for a payMessage that is not flagged as an error. Error-flagged
    // pay messages and every result of signupErrorText use the danger color.
    if (errText != null) {
        RaceLabel(
            text = errText, modifier = Modifier.padding(top = 9.dp),
            color = if (uiState.value.payMessage != null && !uiState.value.payMessageIsError) RaceColors.body else RaceColors.danger,
            style = RaceText.sans(12f, FontWeight.Bold),
        )
    }
    // For paid activities the hold notice comes first, for example with holdMinutes 15 the text
    // reads "保留名额 15 分钟". The reminder from signupReminderNotice(context.title) is appended in
    // every case.
    val hint =
        (if (paid) "提交后为你保留名额 ${uiState.value.holdMinutes} 分钟，请尽快完成支付。" +
            "付款即表示同意本活动的退款规则。" else "") +
            signupReminderNotice(context.title)
    RaceLabel(
        text = hint, modifier = Modifier.padding(top = 9.dp),
        color = RaceColors.mute, style = RaceText.sans(11f, lh = 1.65f),
    )

}
