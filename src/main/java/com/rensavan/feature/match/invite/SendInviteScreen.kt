/*
 * Renders the invite-sending screen: a scrollable form with a sport choice, an optional plan
 * (time, place, payment) and a free-text note, plus a bottom bar pinned over it that holds a plan
 * summary and the send button. The selected sport, the sending flag and the plan come from the
 * view model's state flows. The note lives only in local composition state and is handed to send
 * when the button is tapped. A separate event stream from the model either shows a short-lived
 * toast or navigates to the verification route.
 */
package com.rensavan.feature.match.invite

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.ui.formatActivityTimeFriendly
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.invite.plan.InvitePlanSection
import com.rensavan.feature.match.invite.plan.InvitePlanState
import com.rensavan.feature.match.invite.plan.PlanLocationKind
import com.rensavan.feature.match.invite.plan.PlanPayMode
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.koinViewModel

/**
 * 发送邀请页：
 * 运动项目 · 约定 · 选填（分组小标题）
 * · 附言 · 底部浮层（约定信息摘要 + 发送邀请按钮）。
 */
@Composable
fun SendInviteScreen(
    navController: NavController,
    model: SendInviteViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen each time the model's selected, sending or plan flow
    // emits a new value.
    val selected by model.selected.collectAsState()
    val sending by model.sending.collectAsState()
    val plan by model.plan.collectAsState()
    // The note is held only in this composition rather than in the model, and it reaches the model
    // solely as the argument to send.
    var note by remember { mutableStateOf("") }
    // Null means no toast is showing; an event sets it and the timed effect further down clears
    // it.
    var toastMsg by remember { mutableStateOf<String?>(null) }

    // Keyed on the model, so the collector starts once per model instance and is cancelled when
    // the screen leaves composition.
    LaunchedEffect(model) {
        // collectLatest replaces the toast with the newest message.
        model.events.collectLatest {
            // A Toast event stores its message for the overlay below, while L2Required navigates
            // to the verification route without showing any message.
            when (it) {
                is SendInviteEvent.Toast -> toastMsg = it.message
                // 未完成实名认证：去认证页
                SendInviteEvent.L2Required -> navController.navigate("kyc/verify")
            }
        }
    }

    // The top bar title puts the model's nickname into the header, and the back arrow uses
    // popBackStackSafely rather than popping directly.
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "邀 ${model.nickname}",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { popBackStackSafely(navController) },
                    contentDescription = "返回",
                ),
                containerColor = SbColors.Neutral.background,
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // The 168.dp bottom padding lets the last group scroll clear of the bottom bar, which
            // is drawn over this column inside the same Box.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SbSpacingGenerated.lg)
                    .padding(top = SbSpacingGenerated.sm, bottom = 168.dp),
            ) {
                // The first heading keeps the default zero top padding, and each later heading
                // adds xl spacing to separate the groups.
                GroupHead("运动项目")
                GroupCard { SportSection(model, selected) }

                GroupHead("约定 · 选填", top = SbSpacingGenerated.xl)
                // The selected sport is passed through so the plan section can adjust its options
                // to the chosen sport.
                GroupCard { PlanSection(model, plan, selected) }

                Text(
                    text = "约定信息会随邀请一并发给对方，对方接受后自动生成约局记录",
                    modifier = Modifier.padding(
                        start = SbSpacingGenerated.xs,
                        top = SbSpacingGenerated.sm,
                    ),
                    style = SbTypeGenerated.labelSm,
                    color = SbColors.Neutral.ink3,
                )

                GroupHead("附言 · 选填", top = SbSpacingGenerated.xl)
                // The callback writes each edit back into the local note state, which then flows
                // back into the field as its value.
                GroupCard { NoteField(note) { note = it } }
            }

            // 底部浮层：约定信息摘要（表单未选时不阻断发送）+ 发送邀请按钮
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(SbColors.Neutral.surface)
                    .padding(horizontal = SbSpacingGenerated.lg)
                    .padding(top = SbSpacingGenerated.md)
                    .navigationBarsPadding()
                    .padding(bottom = SbSpacingGenerated.md),
            ) {
                // The summary row appears only when planSummaryText returns non-null, meaning at
                // least two parts exist. With just a sport chosen it returns null, so only the
                // button shows.
                planSummaryText(selected.label, plan)?.let { summary ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                SbColors.Brand.secondary.copy(alpha = 0.1f),
                                RoundedCornerShape(10.dp),
                            )
                            .padding(horizontal = SbSpacingGenerated.md, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            tint = SbColors.Brand.secondary,
                            modifier = Modifier.size(14.dp),
                        )
                        Spacer(Modifier.width(SbSpacingGenerated.sm))
                        Text(
                            text = summary,
                            style = SbTypeGenerated.labelMd.copy(fontWeight = FontWeight.SemiBold),
                            color = SbColors.Brand.secondary,
                            maxLines = 1,
                        )
                    }
                    Spacer(Modifier.height(SbSpacingGenerated.sm))
                }
                // send gets the current note plus a callback that pops the screen. While sending
                // is true the button is disabled and shows loading, so repeated taps cannot start
                // a second send.
                SbButton(
                    text = "发送邀请",
                    onClick = { model.send(note) { popBackStackSafely(navController) } },
                    modifier = Modifier.fillMaxWidth(),
                    variant = SbButtonVariant.Primary,
                    enabled = !sending,
                    loading = sending,
                )
            }

            // The toast sits 150.dp above the bottom edge, which places it over the bottom bar
            // area rather than under it.
            toastMsg?.let { m ->
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 150.dp)) {
                    SbToast(m)
                }
                // Keyed on the message, so a different message restarts the two-second timer. If
                // the identical string arrives while it is still shown, the state does not change
                // and the running timer is left alone.
                LaunchedEffect(m) { kotlinx.coroutines.delay(2000); toastMsg = null }
            }
        }
    }
}

/** 分组小标题（"运动项目"/"约定·选填"/"附言·选填"）。 */
@Composable
private fun GroupHead(title: String, top: Dp = 0.dp) {
    Text(
        text = title,
        modifier = Modifier.padding(
            start = SbSpacingGenerated.xs,
            top = top,
            bottom = SbSpacingGenerated.sm,
        ),
        style = SbTypeGenerated.labelMd.copy(fontWeight = FontWeight.SemiBold),
        color = SbColors.Neutral.ink3,
    )
}

/**
 * Wraps a section in a full-width surface card with md rounded corners and adds no padding, so
 * each section supplies its own inner spacing.
 */
@Composable
private fun GroupCard(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(SbColors.Neutral.surface, RoundedCornerShape(SbRadiusGenerated.md)),
    ) { content() }
}

/** 摘要胶囊文案：运动 · 时间 · 地点 · 付款；不足两项时返回 null（无浮层）。 */
private fun planSummaryText(sportLabel: String?, plan: InvitePlanState): String? {
    // Parts are collected in a fixed order: sport, time, location, then payment, and a missing
    // piece is simply skipped.
    val parts = buildList {
        sportLabel?.let(::add)
        // A null scheduled time adds nothing; otherwise the timestamp is formatted with
        // formatActivityTimeFriendly.
        plan.scheduledAtMs?.let { add(formatActivityTimeFriendly(it)) }
        when (plan.kind) {
            // A POINT location counts only when its text is not blank, and VENUE or ROUTE counts
            // only when that object and its name are both present.
            PlanLocationKind.POINT -> plan.pointText.takeIf { it.isNotBlank() }?.let(::add)
            PlanLocationKind.VENUE -> plan.venue?.name?.let(::add)
            PlanLocationKind.ROUTE -> plan.route?.name?.let(::add)
            PlanLocationKind.NONE -> Unit
        }
        // Either payment mode adds a fixed label, and NONE leaves the payment out.
        when (plan.payMode) {
            PlanPayMode.HOST -> add("我请客")
            PlanPayMode.AA -> add("AA 制")
            PlanPayMode.NONE -> Unit
        }
    }
    // For example, a sport plus the AA payment mode gives two parts, joined as "sport · AA 制". A
    // sport alone gives one part, so the result is null.
    return if (parts.size > 1) parts.joinToString(" · ") else null
}

/** 运动项目：对方的运动里单选一项。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SportSection(model: SendInviteViewModel, selected: SportType) {
    // FlowRow wraps the chips onto new lines when they exceed the card width, using sm spacing
    // both across and down.
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // A chip is marked selected when it equals the current sport, and tapping it calls
        // model.select, which feeds back through the selected flow.
        model.sports.forEach { sport ->
            SbChip(sport.label, sport == selected, onClick = { model.select(sport) })
        }
    }
}

/** 约定：时间 / 地点 / 费用（[InvitePlanSection]），路线按所选运动开放。 */
@Composable
private fun PlanSection(model: SendInviteViewModel, plan: InvitePlanState, selected: SportType) {
    // Only horizontal padding is applied here, so the plan section controls its own vertical
    // spacing.
    Box(Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.md)) {
        // model::onPlan is passed as the update callback, so plan changes go to the model and come
        // back through the plan flow.
        InvitePlanSection(plan, selected, model::onPlan)
    }
}

/** 附言输入。 */
@Composable
private fun NoteField(note: String, onNote: (String) -> Unit) {
    // The field is controlled: it shows the value from the caller and reports each edit through
    // onNote. It is multi-line with a minimum height of three lines.
    SbTextField(
        value = note,
        onValueChange = onNote,
        modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.md),
        placeholder = "说点什么…",
        singleLine = false,
        minLines = 3,
    )
}
