/*
 * Renders the create-or-edit screen for a team activity, reading `ui` and `form` from
 * `ActivityComposeViewModel` and sending every edit back through its methods. View-model results
 * such as `createdActivityId`, `uploadBlockedTick` and `draftSavedTick` come back as state, and
 * keyed `LaunchedEffect`s turn them into navigation or a timed toast. Local remembered flags open
 * the sport, time, capacity, route and venue sheets, the preview overlay and the cancel modal.
 * Section 03 depends on the sport type, and the fee and refund sections depend on paid
 * eligibility, so the number of the settings section shifts to match. Private composables further
 * down draw the pick cards, capacity sheet, preview, footer buttons and sport list.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.clearFocusOnTap
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.api.dto.PaidEligibilityDto
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.paid.RefundPreset
import com.rensavan.feature.activity.paid.cancelactivity.CancelActivityModal
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceComposeBar
import com.rensavan.feature.activity.race.RaceComposeSection
import com.rensavan.feature.activity.race.RaceComposeTopBar
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.common.ui.SbDateTimePicker
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.invite.plan.PlanVenuePickerSheet
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.detail.RaceDetailContent
import com.rensavan.feature.activity.detail.RaceOfficialTag
import com.rensavan.feature.activity.list.kmLabel
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceRouteThumb
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.lineEnd
import com.rensavan.feature.activity.race.raceLineBox
import com.rensavan.feature.common.nav.PlatformBackHandler
import com.rensavan.feature.route.list.difficultyLabel
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope

@Composable
fun ActivityComposeScreen(
    navController: NavController,
    vm: ActivityComposeViewModel = koinViewModel(),
) {
    // `ui` holds request and screen state (edit mode, lock, eligibility, errors, ticks) and `form`
    // holds the field values; the screen recomposes on each emission of either.
    val ui by vm.ui.collectAsState()
    val form by vm.form.collectAsState()

    // Keyed on `Unit`, so `load` runs once when this composable enters composition, while
    // eligibility is refreshed by the effect below on every entry.
    LaunchedEffect(Unit) { vm.load() }
    // 每次进入页面刷新收费资格
    LoadOnEnterEffect { vm.loadEligibility() }

    // Edit mode comes from the view model, not from the route, and it changes the top bar, the
    // footer buttons, the draft banner and the danger zone.
    val isEdit = ui.isEdit

    // UI 态：弹层开关（非业务态）
    var showSport by remember { mutableStateOf(false) }
    var showTime by remember { mutableStateOf(false) }
    var showCapacity by remember { mutableStateOf(false) }
    var showRoute by remember { mutableStateOf(false) }
    var showVenue by remember { mutableStateOf(false) }
    var showPreview by remember { mutableStateOf(false) }
    var showCancelActivity by remember { mutableStateOf(false) }

    // 提示 toast：文案 + 自增 key 驱动 2s 自动收起
    var toastMsg by remember { mutableStateOf<String?>(null) }
    var toastKey by remember { mutableStateOf(0) }
    // Each `showToast` call bumps `toastKey`, which restarts this effect and cancels any pending
    // delay, so every message gets its own full two seconds. For example, toasts at 0 s and 1.5 s
    // leave the second one visible until 3.5 s. On first composition the key is 0 and the message
    // is null, so nothing happens.
    LaunchedEffect(toastKey) {
        if (toastMsg != null) { delay(2_000); toastMsg = null }
    }

    // Setting the text alone would not restart the timer when the same message repeats; the
    // counter bump forces it.
    fun showToast(msg: String) {
        toastMsg = msg
        toastKey++
    }

    val focus = LocalFocusManager.current

    // 先收起输入焦点，再执行动作
    fun FocusManager.afterBlur(then: () -> Unit) {
        clearFocus()
        then()
    }

    // 图片上传中拦截提示
    LaunchedEffect(ui.uploadBlockedTick) {
        // The guard on `> 0` skips the initial tick value, so a toast appears only after the view
        // model has advanced the counter at least once.
        if (ui.uploadBlockedTick > 0) showToast("图片上传中，请稍候")
    }
    // 保存草稿成功提示
    LaunchedEffect(ui.draftSavedTick) {
        // The message text is read from `ui` at the moment the tick changes, so the view model
        // should set `draftSavedMessage` no later than the tick.
        if (ui.draftSavedTick > 0) showToast(ui.draftSavedMessage)
    }

    // 封面上传 launcher
    val pickCover = rememberAvatarPicker(
        onUploading = { vm.setUploading(if (it) 1 else -1) },
        onResult = { r -> r.getOrNull()?.let { vm.addCover(it) } },
        biz = "ACTIVITY_IMAGE",
    )

    val onRemoveCover: (Int) -> Unit = { vm.removeCover(it) }
    val onMoveCover: (Int, Int) -> Unit = { from, to -> vm.moveCover(from, to) }
    val onPreset: (RefundPreset) -> Unit = { p -> vm.setPreset(p) }
    // The callback hands the view model a transform from the current policy to the new one, so the
    // edit is applied to whatever policy the view model holds.
    val onEditPolicy: ((RefundPolicy) -> RefundPolicy) -> Unit = { t -> vm.editPolicy(t) }
    val onInputValid: (String, Boolean) -> Unit = { key, ok -> vm.setRefundInputValid(key, ok) }

    // The picked point's name fills `meetLocation`, and its coordinates fill `meetLat` and
    // `meetLng`, in a single `update` copy.
    val locationPicker = rememberLocationPicker { picked ->
        // 选中点回填名称与坐标
        vm.update { it.copy(meetLocation = picked.name, meetLat = picked.lat, meetLng = picked.lng) }
    }

    // 发布成功 → 跳详情，并移除发布/编辑页
    LaunchedEffect(ui.createdActivityId) {
        // Nothing happens while the id is null. Once it is set, the screen opens the detail page
        // and pops the compose or edit destination inclusively, so Back from the detail page does
        // not return to the form. For example, while editing id 42 it pops up to and including
        // `activities/42/edit`.
        ui.createdActivityId?.let { id ->
            navController.navigate("activities/$id/detail") {
                popUpTo(if (isEdit) "activities/$id/edit" else "activities/compose") { inclusive = true }
            }
        }
    }

    val sport = form.sport
    // The form stores the sport as the enum's name string; a null or unknown name yields a null
    // `type`.
    val type = sport?.let { s -> SportType.entries.firstOrNull { it.name == s } }
    // This decides whether section 03 is a route card or a venue card.
    val routeMode = activityLocationMode(type) == ActivityLocationMode.ROUTE
    val eligibility: PaidEligibilityDto? = ui.eligibility
    // `&&` binds tighter than `||`, so this reads as (editing a paid activity) or (eligibility
    // says paid is enabled). Editing a paid activity with eligibility still null gives true;
    // creating with `paidEnabled` false gives false.
    val paidEnabled = isEdit && form.paid || (eligibility?.paidEnabled ?: false)
    // This is false when eligibility has not loaded yet, when `kycVerified` is false or null, or
    // when there is no payout account.
    val eligible = eligibility?.kycVerified == true && eligibility.payoutAccount != null

    RaceTheme {
        Box(Modifier.fillMaxSize().background(RaceColors.paper)) {
            Column(Modifier.fillMaxSize()) {
                // In edit mode the right action saves straight away through `submit`; in create
                // mode it only opens the preview, and publishing is left to the footer.
                if (isEdit) {
                    RaceComposeTopBar(
                        "编辑活动", RaceIcons.back, { navController.popBackStackSafely() },
                        "保存", RaceColors.coral, { focus.afterBlur(vm::submit) },
                    )
                } else {
                    RaceComposeTopBar(
                        "发布组队活动", RaceIcons.x, { navController.popBackStackSafely() },
                        "预览",
                    ) { focus.afterBlur { showPreview = true } }
                }

                // `weight(1f)` gives the scrolling form all the height the footer bar does not
                // use, `imePadding` keeps fields above the soft keyboard, and tapping empty space
                // clears focus.
                Column(
                    Modifier.weight(1f).imePadding().clearFocusOnTap()
                        .verticalScroll(rememberScrollState()),
                ) {
                    // 草稿恢复提示（仅发布态）
                    if (!isEdit && ui.draftRestored) {
                        Row(
                            Modifier
                                .padding(start = RaceDims.page, top = 14.dp, end = RaceDims.page)
                                .fillMaxWidth().background(RaceColors.card)
                                .border(RaceDims.stroke, RaceColors.ink).padding(RaceDims.stroke)
                                .padding(horizontal = 12.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RaceLabel("已恢复上次未发布的内容", Modifier.weight(1f), color = RaceColors.ink, style = RaceText.sans(12.5f, FontWeight.Bold))
                            // This clears focus before discarding the draft, so no field is still
                            // focused when the form is emptied.
                            RaceLabel("清空", Modifier.clickable { focus.afterBlur { vm.discardDraft() } }.padding(start = 12.dp), color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
                        }
                    }

                    // The lock bar receives `paidCount`, which `LockBar` passes to `lockBarText`
                    // to build its message.
                    if (ui.locked) LockBar(ui.paidCount)

                    // ── 01 封面 ──
                    RaceComposeSection("01", "封面图", "${form.covers.size} / 9") {
                        // The section header shows the cover count against a maximum of 9, such as
                        // "3 / 9".
                        coverFields(pickCover, onRemoveCover, onMoveCover, form, ui)
                    }

                    // ── 02 基本信息 ──
                    RaceComposeSection("02", "基本信息") {
                        // The three callbacks only raise the local flags for the sport, time and
                        // capacity sheets; those sheets are drawn after the main `Box`.
                        basicInfoFields(vm, form, type, locationPicker, { showSport = true }, { showTime = true }, ui, { showCapacity = true })
                    }

                    // ── 03 路线/场馆（按运动类型择一）──
                    if (routeMode) {
                        RaceComposeSection("03", "路线", "选填") {
                            routeFields(form, { showRoute = true })
                        }
                    } else {
                        RaceComposeSection("03", "场馆", "选填") {
                            venueFields(form, { showVenue = true })
                        }
                    }

                    // ── 04 活动详情 ──
                    RaceComposeSection("04", "活动详情", "图文") {
                        detailFields(focus, navController, form)
                    }

                    // ── 05 报名费用（仅可收费时显示）──
                    if (paidEnabled) {
                        RaceComposeSection("05", "报名费用") {
                            // This section appears only when `paidEnabled` is true, whether from
                            // an edited paid activity or from eligibility.
                            feeFields(vm, eligible, eligibility, navController, ui, form)
                        }
                    }

                    // ── 06 退款规则（未认证且未锁定时半透明）──
                    if (paidEnabled && form.paid) {
                        // A locked policy shows no subtitle.
                        val policySubtitle = if (ui.locked) null else "按距开始时间"
                        RaceComposeSection("06", "退款规则", policySubtitle,
                            Modifier.graphicsLayer { alpha = if (eligible || ui.locked) 1f else 0.32f },
                        ) {
                            policyFields(
                                onPreset = onPreset,
                                onEditPolicy = onEditPolicy,
                                onInputValid = onInputValid,
                                ui = ui,
                                form = form,
                            )
                        }
                    }

                    // ── 报名设置（序号随前面分区顺延）──
                    RaceComposeSection(
                        if (paidEnabled && form.paid) "07"
                        else if (paidEnabled) "06"
                        else "05",
                        "报名设置",
                    ) {
                        // The number of this section follows the optional sections above it: "07"
                        // when both the fee and refund sections show, "06" when only the fee
                        // section shows, and "05" otherwise.
                        settingsFields(vm, form)
                    }

                    // ── 危险区（仅编辑）──
                    if (isEdit) {
                        Box(Modifier.padding(start = RaceDims.page, top = 22.dp, end = RaceDims.page)) {
                            // The label for a paid activity adds the full-refund note; tapping
                            // either label opens `CancelActivityModal`, drawn at the end of the
                            // `Box`.
                            val cancelText = if (form.paid) "取消活动（所有人全额退款）" else "取消活动"
                            RaceLabel(
                                cancelText,
                                Modifier.clickable { showCancelActivity = true },
                                color = RaceColors.danger,
                                style = RaceText.heavy(14f).copy(textDecoration = TextDecoration.Underline),
                            )
                        }
                    }

                    // 表单级错误，无则显示通用错误
                    val formError = ui.formError ?: ui.error
                    // A form-level error wins over the general error, and at most one of them is
                    // shown.
                    if (formError != null) {
                        RaceLabel(formError, Modifier.padding(start = RaceDims.page, top = 16.dp, end = RaceDims.page), color = RaceColors.danger, style = RaceText.sans(12f, FontWeight.Bold))
                    }

                    Spacer(Modifier.height(120.dp))
                }

                RaceComposeBar {
                    // The footer gets the same `focus`, `vm` and state, so its buttons clear focus
                    // before saving or submitting.
                    footerBarContent(isEdit, focus, vm, paidEnabled, eligible, ui, form)
                }
            }

            // toast：底部居中，位于底栏上方
            if (toastMsg != null) {
                // The toast is aligned to the bottom of the full-screen `Box` and lifted by `xxxl`
                // plus 80 dp so it sits above the footer bar.
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl + 80.dp)) {
                    // `toastMsg` is a delegated property, so Kotlin cannot smart-cast it after the
                    // null check, and the elvis supplies a non-null `String`.
                    SbToast(toastMsg ?: "")
                }
            }

            if (showPreview) {
                // Drawn after the form inside the same `Box`, the preview covers the whole screen
                // until `onBack` clears the flag.
                ComposePreviewOverlay(form = form, onBack = { showPreview = false })
            }

            val editActivityId = vm.editActivityId
            // The modal needs a real activity id, so it shows only in edit mode with
            // `editActivityId` set.
            if (editActivityId != null && showCancelActivity) {
                CancelActivityModal(
                    activityId = editActivityId,
                    feeFen = if (form.paid) ui.lockedFeeFen ?: 1 else 0,
                    onDismiss = { showCancelActivity = false },
                    onDone = { showCancelActivity = false; navController.popBackStackSafely() },
                )
            }
        }

        // ── 弹层 ──
        if (showSport) {
            // The sheets are composed outside the main `Box` but inside `RaceTheme`, so they keep
            // the race styling.
            RaceSheet(onDismiss = { showSport = false }) {
                sportSheetContent(type, vm, onDismiss = { showSport = false })
            }
        }
        if (showTime) {
            // `initialShowSheet = true` opens the picker sheet as soon as the flag is raised, and
            // each chosen time goes straight to `setStartAt`.
            SbDateTimePicker(millis = form.startAt, onMillis = { vm.setStartAt(it) }, initialShowSheet = true, onDismiss = { showTime = false })
        }
        if (showCapacity) {
            // `min` is passed to the sheet's hint text, and the sheet hands back the capacity as
            // text; an empty string is what its "不限" button sends.
            CapacitySheet(
                initial = form.capacityText,
                min = ui.minCapacity,
                onSet = { t -> vm.update { old -> old.copy(capacityText = t) } },
                onDismiss = { showCapacity = false },
            )
        }

        if (showRoute) {
            // Picking or clearing a route also lowers the flag, so the sheet closes after either
            // action.
            RoutePickerSheet(
                currentSport = form.sport,
                selectedId = form.routeId,
                onPick = { route -> vm.selectRoute(route); showRoute = false },
                onDismiss = { showRoute = false }, onClear = { vm.clearRoute(); showRoute = false },
            )
        }
        if (showVenue) {
            // A venue pick writes its name to both `meetLocation` and `venueName`, together with
            // its coordinates; clearing nulls all four fields.
            PlanVenuePickerSheet(
                onDismiss = { showVenue = false },
                onPick = { sel -> vm.update { old -> old.copy(meetLocation = sel.name, meetLat = sel.lat, meetLng = sel.lng, venueName = sel.name) }; showVenue = false },
                onClear = { vm.update { old -> old.copy(meetLocation = null, meetLat = null, meetLng = null, venueName = null) }; showVenue = false },
            )
        }
    }
}

private fun isFirstFlag(state: MutableState<Boolean>) = state.value
internal fun setFirstFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
internal fun setSecondFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isSecondFlag(state: MutableState<Boolean>) = state.value
private fun isThirdFlag(state: MutableState<Boolean>) = state.value
internal fun setThirdFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isFourthFlag(state: MutableState<Boolean>) = state.value
internal fun setFourthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isFifthFlag(state: MutableState<Boolean>) = state.value
internal fun setFifthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isSixthFlag(state: MutableState<Boolean>) = state.value
private fun setSixthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isSeventhFlag(state: MutableState<Boolean>) = state.value
private fun setSeventhFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun textValue(state: MutableState<String>) = state.value
private fun updateText(state: MutableState<String>, v: String) { state.value = v }

private fun counterValue(state: MutableState<Int>) = state.value
private fun setCounterValue(state: MutableState<Int>, v: Int) { state.value = v }

private fun showToast(text: MutableState<String>, counter: MutableState<Int>, message: String) {
    updateText(text, message)
    setCounterValue(counter, counterValue(counter) + 1)
}

/**
 * Clears focus first, then runs the given action.
 */
internal fun afterBlur(focusManager: FocusManager, action: () -> Unit) {
    // The action runs only after focus has been cleared, so no text field is still focused when it
    // starts; the footer buttons use this plain function.
    focusManager.clearFocus()
    action()
}

@Composable
private fun LockBar(nextIndex: Int?) {
    // `lockBarText` splits the message into `head`, `bold` and `tail`, and only the middle part is
    // highlighted.
    val t = lockBarText(nextIndex)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(RaceColors.ink)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = RaceIcons.lock,
            contentDescription = null,
            tint = RaceColors.coral,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(18.dp),
        )
        RaceLabel(
            text = buildAnnotatedString {
                append(t.head)
                // An empty `bold` part adds no styled span, leaving `head` and `tail` as plain
                // text.
                if (t.bold.isNotEmpty()) {
                    withStyle(SpanStyle(color = RaceColors.coral, fontWeight = FontWeight.Bold)) {
                        append(t.bold)
                    }
                }
                append(t.tail)
            },
            color = RaceColors.white,
            style = RaceText.sans(12.5f, lh = 1.55f),
        )
    }
}

/**
 * Part of the activity compose screen: the route pick card. It shows the
 * chosen route's thumbnail, name and meta line, or a prompt to choose one.
 */
@Composable
internal fun RoutePickCard(
    form: ComposeForm,
    onClick: () -> Unit,
) {
    // `IntrinsicSize.Min` sizes the row to its content, so the thumbnail box can use
    // `fillMaxHeight` to match the text column, with at least 84 dp. The padding after `border`
    // keeps the content inside the drawn stroke.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(RaceColors.card)
            .border(RaceDims.stroke, RaceColors.ink)
            .padding(RaceDims.stroke)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .width(118.dp)
                .heightIn(min = 84.dp)
                .fillMaxHeight()
                .lineEnd(RaceDims.stroke, RaceColors.ink)
                .padding(end = RaceDims.stroke),
            contentAlignment = Alignment.TopStart,
        ) { RaceRouteThumb(points = form.routePath, modifier = Modifier.fillMaxSize()) }
        Column(
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // A non-null `routeId` is the only test for a chosen route; the name then falls back
            // to an empty string if it is missing.
            if (form.routeId != null) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RaceLabel(form.routeName.orEmpty(), color = RaceColors.ink, style = RaceText.heavy(15f, lh = 1.3f))
                        if (form.routeFeatured) RaceOfficialTag(Modifier.padding(start = 6.dp))
                    }
                    // Only the parts that are present are joined. A 5000 m route with a difficulty
                    // gives the km label and the difficulty label joined by " · ", and a route
                    // with neither gives an empty line.
                    val meta = listOfNotNull(form.routeDistanceM?.let { kmLabel(it) }, form.routeDifficulty?.let { difficultyLabel(it) }).joinToString(" · ")
                    RaceLabel(meta, color = RaceColors.mute, style = RaceText.sans(11.5f))
                }
                RaceLabel("更换路线 →", color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
            } else {
                RaceLabel("还没选路线", color = RaceColors.ink, style = RaceText.heavy(15f))
                RaceLabel("选择路线 →", color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
            }
        }
    }
}

@Composable
internal fun VenuePickCard(form: ComposeForm, onClick: () -> Unit) {
    // The whole row is one click target; the padding before `clickable` keeps the stroke outside
    // the touch area, while the padding after it enlarges the tappable inside.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(RaceColors.card).border(RaceDims.stroke, RaceColors.ink)
            .padding(RaceDims.stroke).clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Text in this row depends only on `venueName`; the coordinates set with it are not shown
        // here.
        RaceLabel(form.venueName ?: "还没选场馆", Modifier.weight(1f),
            color = RaceColors.ink, style = RaceText.heavy(15f))
        RaceLabel(if (form.venueName != null) "更换场馆 →" else "选择场馆 →",
            color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
    }
}

@Composable
private fun CapacitySheet(initial: String, min: Int,
                          onSet: (String) -> Unit, onDismiss: () -> Unit) {
    // `remember` has no key, so `initial` is read only once when the sheet opens, and typing never
    // touches the form until a button calls `onSet`. Input such as "12a345" is stored as "123".
    var value by remember { mutableStateOf(initial) }
    RaceSheet(onDismiss = onDismiss) {
        RaceSheetHeader("名额", onDismiss)
        // Keeps only digits, at most three of them.
        CapacityInput(value) { value = it.filter { c -> c.isDigit() }.take(3) }
        // When people have already signed up, the hint shows `min` instead of the general 2–200
        // range.
        RaceLabel(
            if (min > 0) "不能少于已报名的 $min 人；留空 = 不限" else "2–200 人；留空 = 不限",
            Modifier.padding(top = 8.dp), color = RaceColors.mute,
            style = RaceText.sans(11.5f),
        )
        Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // This button discards whatever was typed and sends an empty string before closing.
            RaceButton("不限", { onSet(""); onDismiss() }, Modifier.weight(1f),
                style = RaceButtonStyle.Ghost)
            // Confirm sends the filtered draft as it stands, which may be empty, and then closes
            // the sheet.
            RaceButton("确定", { onSet(value); onDismiss() }, Modifier.weight(1.5f),
                style = RaceButtonStyle.Ink)
        }
    }
}

// This part of the screen file gathers a capacity text input and a preview overlay that
// shows a race detail with a back handler.

@Composable
private fun CapacityInput(
    value: String,
    onValueChange: (String) -> Unit,
) {
    // `lineBottom` draws the underline, and the following bottom padding of the same `heavy` width
    // keeps the text clear of it.
    Row(
        Modifier
            .fillMaxWidth()
            .lineBottom(RaceDims.heavy, RaceColors.ink)
            .padding(bottom = RaceDims.heavy)
            .padding(top = 14.dp, bottom = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // `alignByBaseline` on both children lines up the large number and the unit label on one
        // baseline; `raceLineBox` takes the same `bebas` style as the text.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .alignByBaseline()
                .raceLineBox(RaceText.bebas(72f, 0.85f)),
            textStyle = RaceText.bebas(72f, 0.85f).copy(color = RaceColors.ink),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        RaceLabel(
            "人",
            modifier = Modifier.alignByBaseline(),
            color = RaceColors.ink,
            style = RaceText.sans(14f, FontWeight.Bold),
        )
    }
}

@Composable
private fun ComposePreviewOverlay(form: ComposeForm, onBack: () -> Unit) {
    // While the overlay is shown, the platform back action closes it instead of leaving the
    // screen.
    PlatformBackHandler(enabled = true, onBack = onBack)
    // The model is rebuilt only when `form` changes, so any time-relative text reflects the moment
    // of the last edit, not the current moment.
    val model = remember(form) { previewModel(form, epochMillis()) }
    Box(Modifier.fillMaxSize().background(RaceColors.paper), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tapping the carousel also closes the preview, and long-click is turned off.
            RaceDetailContent(m = model, onCarouselClick = onBack, onCarouselLongClick = null)
            Spacer(Modifier.height(60.dp))
        }
    }
}

/** 底栏：发布态「存草稿 + 发布活动」，编辑态「保存修改」；提交中显示处理中。 */
@Composable
private fun RowScope.footerBarContent(
    isEdit: Boolean,
    focus: FocusManager,
    vm: ActivityComposeViewModel,
    paidEnabled: Boolean,
    eligible: Boolean,
    ui: ActivityComposeUiState,
    form: ComposeForm,
) {
    // Eligibility and the fee are checked by submit (validateForm), which shows the reason under the
    // form, so the buttons stay enabled here.
    if (!isEdit) {
        // Only the create flow can save a draft; edit mode shows just the wider save button.
        RaceButton(
            "存草稿",
            { afterBlur(focus) { vm.saveDraft() } },
            Modifier.weight(1f),
            style = RaceButtonStyle.Ghost,
        )
    }
    // While `ui.submitting` is true, the button shows its loading state; the tap still clears
    // focus before `submit`.
    RaceButton(
        if (isEdit) "保存修改" else "发布活动",
        { afterBlur(focus) { vm.submit() } },
        Modifier.weight(1.5f),
        style = RaceButtonStyle.Ink,
        loading = ui.submitting,
    )
}

/** 运动选择弹层：每项一行，当前运动打勾；选中即写回表单并收起。 */
@Composable
private fun ColumnScope.sportSheetContent(
    current: SportType?,
    vm: ActivityComposeViewModel,
    onDismiss: () -> Unit,
) {
    RaceSheetHeader("选择运动", onDismiss)
    // Rows follow the enum's declared order, and the row for the current sport is bold and carries
    // a check icon.
    SportType.entries.forEach { t ->
        Row(
            Modifier
                .fillMaxWidth()
                .lineBottom()
                .padding(bottom = RaceDims.hairline)
                .clickable { vm.setSport(t); onDismiss() }
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RaceLabel(
                t.label,
                Modifier.weight(1f),
                color = RaceColors.ink,
                style = RaceText.sans(14.5f, if (t == current) FontWeight.ExtraBold else FontWeight.Normal),
            )
            if (t == current) {
                Icon(RaceIcons.check, null, Modifier.size(18.dp), tint = RaceColors.coral)
            }
        }
    }
}
