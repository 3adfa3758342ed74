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

@Composable
fun ActivityComposeScreen(
    navController: NavController,
    vm: ActivityComposeViewModel = koinViewModel(),
) {
    val ui by vm.ui.collectAsState()
    val form by vm.form.collectAsState()

    LaunchedEffect(Unit) { vm.load() }
    // 每次进入页面刷新收费资格
    LoadOnEnterEffect { vm.loadEligibility() }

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
    // Each showToast bumps toastKey, which cancels the running delay and starts a new 2s one, so a
    // repeated identical message still stays up for a full 2s.
    LaunchedEffect(toastKey) {
        if (toastMsg != null) { delay(2_000); toastMsg = null }
    }

    fun showToast(msg: String) {
        toastMsg = msg
        toastKey++
    }

    val focus = LocalFocusManager.current

    // 先收起输入焦点，再执行动作
    fun FocusManager.afterBlur(then: () -> Unit) {
        // The focus is cleared first, so the keyboard closes and any focused field is left before
        // submit, preview or discard runs.
        clearFocus()
        then()
    }

    // 图片上传中拦截提示
    LaunchedEffect(ui.uploadBlockedTick) {
        // This effect also runs on first composition; the > 0 check keeps the initial tick from
        // showing a toast, while every later bump shows it again even if the text is unchanged.
        if (ui.uploadBlockedTick > 0) showToast("图片上传中，请稍候")
    }
    // 保存草稿成功提示
    LaunchedEffect(ui.draftSavedTick) {
        // Same tick rule as the upload toast: only bumps after the initial value show the message.
        if (ui.draftSavedTick > 0) showToast(ui.draftSavedMessage)
    }

    // 封面上传 launcher
    val pickCover = rememberAvatarPicker(
        onUploadingChange = { vm.setUploading(if (it) 1 else -1) },
        onResult = { r -> r.getOrNull()?.let { vm.addCover(it) } },
        uploadTag = "ACTIVITY_IMAGE",
    )

    val onRemoveCover: (Int) -> Unit = { vm.removeCover(it) }
    val onMoveCover: (Int, Int) -> Unit = { from, to -> vm.moveCover(from, to) }
    val onPreset: (RefundPreset) -> Unit = { p -> vm.setPreset(p) }
    val onEditPolicy: ((RefundPolicy) -> RefundPolicy) -> Unit = { t -> vm.editPolicy(t) }
    val onInputValid: (String, Boolean) -> Unit = { key, ok -> vm.setRefundInputValid(key, ok) }

    val locationPicker = rememberLocationPicker { picked ->
        // 选中点回填名称与坐标
        vm.update { it.copy(name = picked.name, lat = picked.lat, lng = picked.lng) }
    }

    // 发布成功 → 跳详情，并移除发布/编辑页
    LaunchedEffect(ui.createdActivityId) {
        ui.createdActivityId?.let { id ->
            navController.navigate("activities/$id/detail") {
                // The inclusive popUpTo drops the form page, so back from the detail page does not
                // return to it; in edit mode the edit route is matched with the created id.
                popUpTo(if (isEdit) "activities/$id/edit" else "activities/compose") { inclusive = true }
            }
        }
    }

    val sport = form.sport
    // The sport is stored as a string and matched to SportType by enum name; an unknown or null
    // name gives a null type.
    val type = sport?.let { s -> SportType.entries.firstOrNull { it.name == s } }
    // Decides whether section 03 shows the route picker or the venue picker.
    val routeMode = activityLocationMode(type) == ActivityLocationMode.ROUTE
    val eligibility: PaidEligibilityDto? = ui.eligibility
    // Parsed as (isEdit && form.paid) || paidEnabled, so an edited activity that is already paid
    // keeps its fee sections even when eligibility is null or paidEnabled is false.
    val paidEnabled = isEdit && form.paid || (eligibility?.paidEnabled ?: false)
    // Both KYC and a payout account are required; a null eligibility gives false, and the == true
    // check lets payoutAccount be read without a second null check.
    val eligible = eligibility?.kycVerified == true && eligibility.payoutAccount != null

    RaceTheme {
        Box(Modifier.fillMaxSize().background(RaceColors.paper)) {
            Column(Modifier.fillMaxSize()) {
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
                            RaceLabel("清空", Modifier.clickable { focus.afterBlur { vm.discardDraft() } }.padding(start = 12.dp), color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
                        }
                    }

                    if (ui.locked) LockBar(ui.paidCount)

                    // ── 01 封面 ──
                    RaceComposeSection("01", "封面图", "${form.covers.size} / 9") {
                        coverFields(pickCover, onRemoveCover, onMoveCover, form, ui)
                    }

                    // ── 02 基本信息 ──
                    RaceComposeSection("02", "基本信息") {
                        // Positional order matters: sport sheet, time picker, ui, then capacity
                        // sheet.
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
                            feeFields(vm, eligible, eligibility, navController, ui, form)
                        }
                    }

                    // ── 06 退款规则（未认证且未锁定时半透明）──
                    if (paidEnabled && form.paid) {
                        // The timing subtitle is hidden once the activity is locked.
                        val policySubtitle = if (ui.locked) null else "按距开始时间"
                        // Dimming is only visual. Locked activities stay fully opaque, since their
                        // rules are shown as fixed.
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
                        settingsFields(vm, form)
                    }

                    // ── 危险区（仅编辑）──
                    if (isEdit) {
                        Box(Modifier.padding(start = RaceDims.page, top = 22.dp, end = RaceDims.page)) {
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
                    if (formError != null) {
                        RaceLabel(formError, Modifier.padding(start = RaceDims.page, top = 16.dp, end = RaceDims.page), color = RaceColors.danger, style = RaceText.sans(12f, FontWeight.Bold))
                    }

                    Spacer(Modifier.height(120.dp))
                }

                RaceComposeBar {
                    footerBarContent(isEdit, focus, vm, paidEnabled, eligible, ui, form)
                }
            }

            // toast：底部居中，位于底栏上方
            if (toastMsg != null) {
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl + 80.dp)) {
                    // toastMsg is a delegated var, so it cannot be smart-cast after the null
                    // check; the elvis only satisfies the type.
                    SbToast(toastMsg ?: "")
                }
            }

            if (showPreview) {
                ComposePreviewOverlay(form = form, onDismiss = { showPreview = false })
            }

            val editActivityId = vm.editActivityId
            // Only edit mode has an activity id, so the cancel modal never opens on the compose
            // page.
            if (editActivityId != null && showCancelActivity) {
                CancelActivityModal(
                    activityId = editActivityId,
                    paidFee = if (form.paid) ui.lockedFeeFen ?: 1 else 0,
                    onDismiss = { showCancelActivity = false },
                    onCancelled = { showCancelActivity = false; navController.popBackStackSafely() },
                )
            }
        }

        // ── 弹层 ──
        if (showSport) {
            RaceSheet(onDismiss = { showSport = false }) {
                sportSheetContent(type, vm, onDismiss = { showSport = false })
            }
        }
        if (showTime) {
            // The picked time is written back at once, before the sheet is dismissed.
            SbDateTimePicker(epochMillis = form.startAt, onChange = { vm.setStartAt(it) }, force24h = true, onDismiss = { showTime = false })
        }
        if (showCapacity) {
            CapacitySheet(
                capacityText = form.capacityText,
                minCapacity = ui.minCapacity,
                onValueChange = { t -> vm.update { old -> old.copy(capacityText = t) } },
                onDismiss = { showCapacity = false },
            )
        }

        if (showRoute) {
            RoutePickerSheet(
                sport = form.sport,
                currentRouteId = form.routeId,
                onSelect = { route -> vm.selectRoute(route); showRoute = false },
                onDismiss = { showRoute = false }, onClear = { vm.clearRoute(); showRoute = false },
            )
        }
        if (showVenue) {
            PlanVenuePickerSheet(
                onDismiss = { showVenue = false },
                onPick = { sel -> vm.update { old -> old.copy(name = sel.name, lat = sel.lat, lng = sel.lng, venueName = sel.name) }; showVenue = false },
                onClear = { vm.update { old -> old.copy(name = null, lat = null, lng = null, venueName = null) }; showVenue = false },
            )
        }
    }
}
