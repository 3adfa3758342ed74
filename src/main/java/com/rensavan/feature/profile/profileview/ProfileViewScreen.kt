/*
 * Renders another user's public profile and the actions a viewer can take on it. ProfileViewScreen
 * collects the view model's profile, records, coach, self-gender and self-verification flows,
 * shows loading, error or content, and builds the bottom action bar from that state. Overlays
 * (more-menu sheet, report modal, apply-confirm sheet, verification dialog, toast, fullscreen
 * gallery) are driven by remembered local flags that each overlay clears itself. PublicProfileBody
 * lays out cover, header, proof card, an optional coach card and the records list, which can be
 * filtered by category only when a coach is present. Records reach the list as SportRecord values,
 * and toCardData maps them to card data with dates labelled relative to the device's current day.
 */
package com.rensavan.feature.profile.profileview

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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbRecordCardData
import com.rensavan.design.component.SbRecordCardType
import com.rensavan.design.component.SbRecordPartnerDisplay
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbSelfProofCard
import com.rensavan.design.component.SbTierBadge
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.application.apply.ApplyConfirmSheet
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.auth.data.model.cityLabel
import com.rensavan.feature.auth.data.model.isRealNameVerified
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.list.CoachRatingInline
import com.rensavan.feature.coach.list.coachSportLabel
import com.rensavan.feature.coach.list.formatPriceFen
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.gallery.ImageGallery
import com.rensavan.feature.common.ui.gallery.ImageGalleryViewer
import com.rensavan.feature.guest.ui.rememberGuestLoginPrompt
import com.rensavan.feature.match.data.model.sportLabelOf
import com.rensavan.feature.profile.data.model.PublicProfile
import com.rensavan.feature.profile.records.data.model.RecordCategory
import com.rensavan.feature.profile.records.data.model.RecordType
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.profile.report.ReportModal
import com.rensavan.feature.profile.ui.UiState
import com.rensavan.feature.route.replay.ui.trackStatsOrNull
import kotlinx.coroutines.flow.collectLatest
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ProfileViewScreen(
    navController: NavController,
    onInvite: (targetUserId: String, targetName: String, targetSports: List<String>) -> Unit,
    vm: ProfileViewViewModel = koinViewModel(),
) {
    // Each view-model flow is collected into Compose state, so any emission recomposes the screen;
    // the bottom bar, body and overlays all read these snapshots rather than the flows directly.
    val ui by vm.ui.collectAsState()
    val selfGender by vm.selfGender.collectAsState()
    val selfLevel by vm.selfVerifyLevel.collectAsState()
    val records by vm.records.collectAsState()
    val recordsLoading by vm.recordsLoading.collectAsState()
    val coach by vm.coach.collectAsState()
    // Overlay flags are held with remember, so they survive recomposition but reset whenever the
    // screen leaves composition; every overlay closes by setting its own flag back to false.
    var menuOpen by remember { mutableStateOf(false) }
    var reportOpen by remember { mutableStateOf(false) }
    // 申请模式下的确认 sheet 与真人验证提示
    var applySheetOpen by remember { mutableStateOf(false) }
    var kycDialogOpen by remember { mutableStateOf(false) }
    // A single toast slot shared by view-model messages and ApplyConfirmSheet's onToast callback;
    // a newer message simply overwrites the one being shown.
    var toastMsg by remember { mutableStateOf<String?>(null) }
    // 动态图片点击进全屏查看
    var galleryState by remember { mutableStateOf<ImageGallery?>(null) }

    // Guest status is re-read on every auth-state emission and gates three actions below:
    // inviting, booking a coach and reporting, each of which shows the login prompt instead.
    val authStateHolder: AuthStateHolder = koinInject()
    val authState by authStateHolder.state.collectAsState()
    val isGuest = authState is AuthState.Guest
    val loginPrompt = rememberGuestLoginPrompt(navController)

    // Keyed on Unit, so load runs once each time the screen enters composition, not on
    // recomposition or when flows emit.
    LaunchedEffect(Unit) { vm.load() }
    // Keyed on the view model so collection restarts only if a different instance is supplied;
    // collectLatest hands each toast to toastMsg as it arrives.
    LaunchedEffect(vm) { vm.toast.collectLatest { toastMsg = it } }

    // 申请模式：自己是男生 + TA 是女生。
    val success = ui as? UiState.Success<PublicProfile>
    // Apply mode needs a loaded profile, the viewer's gender equal to Gender.MALE and the
    // profile's gender string exactly "FEMALE"; while selfGender is still null, applyMode is false
    // and the invite goes straight to onInvite.
    val applyMode = success != null && selfGender == Gender.MALE && success.data.gender == "FEMALE"

    // 底栏：私教主页为「邀 TA」+「约课」双按钮，否则单按钮。
    Box(modifier = Modifier.fillMaxSize()) {
        // The scaffold owns the top and bottom bars; the content lambda receives their insets as
        // inner padding, which the content Box applies.
        SbScreenScaffold(
            topBar = {
                SbTopBar(
                    title = "个人主页",
                    action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() }, "返回"),
                    trailing = if (success != null) listOf(
                        IconAction(Icons.Filled.MoreVert, { menuOpen = true }, "更多"),
                    ) else emptyList(),
                )
            },
            bottomBar = {
                if (success != null) {
                    // data and coachDto are local vals so the lambdas below capture a stable,
                    // smart-cast value; coachDto in particular stays non-null inside the booking
                    // onClick.
                    val data = success.data
                    val coachDto = coach
                    // 游客先登录；申请模式按需先做真人验证，否则直接邀请
                    val onInviteClick: () -> Unit = {
                        when {
                            isGuest -> loginPrompt.show()
                            applyMode -> {
                                // The verification gate applies only when vm.requireL2Initiate is
                                // set; a null self level counts as ordinal 0 and levels are
                                // compared by enum declaration order against L2, so any level
                                // ordered before L2 opens the dialog instead of the sheet.
                                if (vm.requireL2Initiate && (selfLevel?.ordinal ?: 0) < VerifyLevel.L2.ordinal) kycDialogOpen = true
                                else applySheetOpen = true
                            }
                            else -> onInvite(data.userId, data.nickname ?: "用户", data.sportPreferences.map { it.sportType })
                        }
                    }
                    Box(modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(SbSpacingGenerated.md)) {
                        // With a coach profile two equal-weight buttons share the row; the invite
                        // label switches with applyMode, whereas the single-button branch below
                        // always uses the same label.
                        if (coachDto != null) {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                                SbButton(
                                    text = if (applyMode) "邀 TA 一起运动" else "邀 TA 当搭子",
                                    onClick = onInviteClick,
                                    variant = SbButtonVariant.Secondary,
                                    modifier = Modifier.weight(1f),
                                )
                                // Booking is gated for guests like inviting, then navigates to the
                                // coach detail route built from the coach DTO's id.
                                SbButton(
                                    text = "约课",
                                    onClick = {
                                        if (isGuest) loginPrompt.show()
                                        else navController.navigate("coaches/${coachDto.id}/detail")
                                    },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        } else {
                            SbButton(
                                text = "邀 TA 一起运动",
                                onClick = onInviteClick,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
            },
            containerColor = SbColors.Neutral.background,
        ) { inner ->
            Box(modifier = Modifier.fillMaxSize().padding(inner)) {
                // The captured val s lets each branch smart-cast the state; an Error with code
                // "NOT_FOUND" gets a fixed message, other errors show their own message, and any
                // non-success, non-error state shows a spinner.
                when (val s = ui) {
                    is UiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(if (s.code == "NOT_FOUND") "该用户不存在或无法访问" else s.message)
                    }
                    is UiState.Success -> Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    ) {
                        // Records and coach come from flows separate from the profile, so the body
                        // can render the header while records are still loading and add the coach
                        // card whenever it arrives.
                        PublicProfileBody(
                            profile = s.data,
                            records = records,
                            recordsLoading = recordsLoading,
                            coach = coach,
                            onRecordClick = { id -> navController.navigate("records/$id/detail") },
                            onOpenGallery = { g -> galleryState = g },
                        )
                        // Extra bottom space so the last record card can scroll clear of the
                        // bottom action bar.
                        Spacer(Modifier.height(SbSpacingGenerated.xl))
                    }
                    else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

                // 更多半屏 sheet
                if (menuOpen) {
                    // The menu sheet is stacked inside the content Box above the page content, and
                    // dismissing it only clears menuOpen.
                    SbBottomSheet(onDismiss = { menuOpen = false }) {
                        Text(
                            text = "更多",
                            color = SbColors.Neutral.ink,
                            style = SbTypeGenerated.headlineMd,
                        )
                        Spacer(Modifier.height(SbSpacingGenerated.md))
                        // Both branches clear menuOpen before opening the next overlay, so the
                        // menu sheet never stays under the login prompt or report modal.
                        when {
                            // 游客：举报不直接生效——点了先弹统一登录 sheet。
                            isGuest -> MoreActionRow(label = "举报 TA") { menuOpen = false; loginPrompt.show() }
                            else -> MoreActionRow(label = "举报 TA") { menuOpen = false; reportOpen = true }
                        }
                    }
                }

                // 举报弹窗
                if (reportOpen) {
                    // The nickname is re-read from ui when the modal shows; it is null when the
                    // profile is not in the Success state.
                    val nickname = (ui as? UiState.Success)?.data?.nickname
                    // Submitting closes the modal immediately; the trailing lambda is handed to
                    // vm.report, and whenever the view model invokes it the screen pops back.
                    ReportModal(
                        onSubmit = { category, detail ->
                            reportOpen = false
                            vm.report(category, detail) {
                                navController.popBackStackSafely()
                            }
                        },
                        onDismiss = { reportOpen = false },
                        reportedName = nickname,
                    )
                }

                // 双方确认式申请；需要真人验证时转去认证提示。
                if (applySheetOpen) {
                    // vm.userId, the viewed profile's id, is passed as femaleUid; if the sheet
                    // reports that L2 is required it swaps itself for the verification dialog, and
                    // a completed submission closes it and leaves the screen.
                    ApplyConfirmSheet(
                        femaleUid = vm.userId,
                        onDismiss = { applySheetOpen = false },
                        onToast = { toastMsg = it },
                        onL2Required = {
                            applySheetOpen = false
                            kycDialogOpen = true
                        },
                        onSubmitted = {
                            applySheetOpen = false
                            navController.popBackStackSafely()
                        },
                    )
                }
                // Confirming clears the flag before navigating, so the dialog is not shown again
                // if the user returns from the verification route.
                if (kycDialogOpen) {
                    AlertDialog(
                        onDismissRequest = { kycDialogOpen = false },
                        confirmButton = {
                            SbButton(
                                text = "去认证",
                                onClick = {
                                    kycDialogOpen = false
                                    navController.navigate("kyc/verify")
                                },
                            )
                        },
                        dismissButton = {
                            SbButton(text = "取消", onClick = { kycDialogOpen = false }, variant = SbButtonVariant.Ghost)
                        },
                        title = { Text("完成真人验证", color = SbColors.Neutral.ink) },
                        text = {
                            Text(
                                "发起申请需先完成「真人验证」（姓名 + 身份证），以保障女生安全。",
                                color = SbColors.Neutral.ink2,
                                style = SbTypeGenerated.bodyMd,
                            )
                        },
                    )
                }

                // The toast is aligned to the bottom of the content area; keying the effect on msg
                // restarts it whenever the message changes, so a replacement message gets its own
                // dismissToast run with a setter for toastMsg.
                toastMsg?.let { msg ->
                    Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) {
                        SbToast(message = msg)
                    }
                    LaunchedEffect(msg) { dismissToast { toastMsg = it } }
                }
            }
        }

        // 动态图片全屏查看
        galleryState?.let { g -> ImageGalleryViewer(gallery = g, onDismiss = { galleryState = null }) }
    }
}

/**
 * 公开主页主体：封面/头部/资质 + records 列表。coach 非 null → 附「私教服务」区块并把
 * records 按大类筛选（全部 / 教学 / 日常）。
 */
@Composable
fun PublicProfileBody(
    profile: PublicProfile,
    records: List<SportRecord>,
    recordsLoading: Boolean,
    modifier: Modifier = Modifier,
    coach: CoachDto? = null,
    onRecordClick: (String) -> Unit = {},
    /** 点 records 卡片图片 → 交由外层弹全屏查看。 */
    onOpenGallery: ((ImageGallery) -> Unit)? = null,
) {
    // null stands for "all"; the selection is local to this body and filtering applies only while
    // coach is non-null, so if coach becomes null after picking a category the full list shows
    // even though the choice is kept.
    var category by remember { mutableStateOf<RecordCategory?>(null) }
    val shownRecords = if (coach != null && category != null) {
        records.filter { it.category == category }
    } else {
        records
    }
    Column(modifier = modifier.fillMaxWidth()) {
        // 封面 + 底部渐变面 + 头像/名字栏压在封面底
        Box(Modifier.fillMaxWidth().height(280.dp)) {
            // Without a cover URL a gradient fills the area; its first colour is the male colour
            // only for gender "MALE", and any other value, null included, uses the female colour.
            val cover = profile.coverUrl
            if (cover != null) {
                AsyncImage(
                    model = cover,
                    contentDescription = "封面",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.linearGradient(
                            listOf(
                                if (profile.gender == "MALE") SbColors.Chat.selfMale else SbColors.Chat.selfFemale,
                                SbColors.Brand.primary.copy(alpha = 0.18f),
                                SbColors.Neutral.background,
                            ),
                        ),
                    ),
                )
            }
            // 底部暗化，保证白字可读
            Box(
                Modifier.fillMaxWidth().height(120.dp).align(Alignment.BottomCenter).background(
                    Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.45f))),
                ),
            )
            // Name and avatar sit at the bottom-right of the cover, over the darkening strip, with
            // text right-aligned next to the avatar.
            Row(
                modifier = Modifier.align(Alignment.BottomEnd).padding(SbSpacingGenerated.lg),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                verticalAlignment = Alignment.Bottom,
            ) {
                // meta joins only the non-null parts, e.g. a city, "FEMALE" and a student with a
                // university give "city · 女生 · university"; a non-student's university or a blank
                // name is dropped, and if all three are null the meta line is hidden.
                val locationLabel = profile.city?.let { cityLabel(it) }
                // 按性别/学生身份显示——纯文字附加在城市后面
                val sexLabel = genderLabel(profile.gender)
                val schoolLabel = profile.universityName?.takeIf { profile.isStudent && it.isNotBlank() }
                val meta = listOfNotNull(locationLabel, sexLabel, schoolLabel).joinToString(" · ")
                Column(horizontalAlignment = Alignment.End) {
                    // 只显示昵称
                    Text(
                        text = profile.nickname ?: "用户",
                        color = Color.White, style = SbTypeGenerated.headlineMd,
                    )
                    if (meta.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = meta,
                            color = Color.White.copy(alpha = 0.85f), style = SbTypeGenerated.labelMd,
                        )
                    }
                }
                // The nickname is passed as the avatar's fallback text even when null, unlike the
                // title above, which substitutes "用户".
                SbAvatar(imageUrl = profile.avatarUrl, size = SbAvatarSize.Lg, fallbackText = profile.nickname)
            }
        }

        Column(modifier = Modifier.padding(SbSpacingGenerated.md)) {
            // 实名认证 + 运动偏好（最多 4 项）+ 城市
            val realNameVerified = isRealNameVerified(profile.verifyLevel)
            // Only the first four preferences appear, each formatted as "sport·skill", e.g. sport
            // type with level "BEGINNER" becomes "<sport label>·入门".
            val sports = profile.sportPreferences.take(4).map { "${sportLabel(it.sportType)}·${skillLabel(it.skillLevel)}" }
            // editable is false because this card shows someone else's profile, not the viewer's
            // own.
            SbSelfProofCard(
                verified = realNameVerified, sportSummary = sports,
                city = profile.city?.let { cityLabel(it) },
                editable = false,
            )
        }

        // 「私教服务」区块——纯数据渲染：项目名（sportTypes 以 " · " 连接）+ 价格 + 服务区域 + 简介 + 评分/徽章行。
        coach?.let { dto ->
            Column(modifier = Modifier.padding(horizontal = SbSpacingGenerated.md).padding(bottom = SbSpacingGenerated.md)) {
                // The coach card is built only from DTO fields; the sports line and the area and
                // bio lines are skipped when empty or blank, while the price, rating and tier rows
                // always render.
                SbCard(modifier = Modifier.fillMaxWidth()) {
                    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                        Text(text = "私教服务", color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)
                        if (dto.sportTypes.isNotEmpty()) {
                            Text(
                                text = dto.sportTypes.joinToString(" · ") { coachSportLabel(it) },
                                color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyMd,
                            )
                        }
                        // Price is stored in fen and formatted by formatPriceFen before display.
                        Text(text = formatPriceFen(dto.priceFen), color = SbColors.Brand.primary, style = SbTypeGenerated.titleMd)
                        dto.serviceAreaText?.takeIf { it.isNotBlank() }?.let {
                            Text(text = it, color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd)
                        }
                        dto.bio?.takeIf { it.isNotBlank() }?.let {
                            Text(text = it, color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                            CoachRatingInline(avgRating = dto.avgRating, reviewCount = dto.reviewCount)
                            SbTierBadge(tier = dto.tier)
                        }
                    }
                }
            }
        }

        // TA 的动态——records 列表，私教主页可按大类筛选。
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.md).padding(bottom = SbSpacingGenerated.md),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            Text(text = "TA 的动态", color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyLg, modifier = Modifier.padding(vertical = SbSpacingGenerated.xs))
            // 大类筛选——「全部 / 教学 / 日常」：仅私教主页（coach!=null）显示
            if (coach != null) {
                // The index mapping here must mirror onSelect below: 0 ↔ null, 1 ↔ TEACHING, 2 ↔
                // DAILY; any other category value would show as index 0.
                val segs = listOf("全部", "教学", "日常")
                val segIndex = when (category) {
                    RecordCategory.TEACHING -> 1
                    RecordCategory.DAILY -> 2
                    else -> 0
                }
                SbSegmentedControl(
                    options = segs, selectedIndex = segIndex,
                    onSelect = { i ->
                        category = when (i) {
                            1 -> RecordCategory.TEACHING
                            2 -> RecordCategory.DAILY
                            else -> null
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            when {
                // Loading takes priority, so a spinner replaces even an existing list; after
                // loading, an empty filtered list shows the empty text, e.g. picking 教学 when no
                // teaching records exist.
                recordsLoading -> Box(Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.lg), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                shownRecords.isNotEmpty() -> {
                    // 公开动态列表，包在 RaceTheme 里。
                    RaceTheme {
                        // The filtered list, not the full one, is rendered, and record taps pass
                        // the record id up to onRecordClick for navigation.
                        PublicRecordList(
                            records = shownRecords,
                            onOpenGallery = onOpenGallery,
                            onOpen = onRecordClick,
                        )
                    }
                }
                else -> Box(Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.xxl), contentAlignment = Alignment.Center) {
                    Text("TA 还没有公开动态", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
                }
            }
        }
    }
}

@Composable
internal fun MoreActionRow(label: String, onClick: () -> Unit) {
    // clickable comes before padding in the chain, so the whole padded, full-width row is the
    // touch target.
    Text(
        text = label,
        color = SbColors.Neutral.ink,
        style = SbTypeGenerated.bodyLg,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
    )
}

/**
 * Sport types unknown to sportLabelOf are labelled "其他".
 */
private fun sportLabel(t: String): String = sportLabelOf(t, "其他")

/**
 * Unrecognised skill levels are shown as their raw string rather than hidden.
 */
private fun skillLabel(level: String): String = when (level) {
    "BEGINNER" -> "入门"; "INTERMEDIATE" -> "进阶"; "ADVANCED" -> "高级"; else -> level
}

/** 性别：仅在城市后面附带一句「男/女 生」。其他值返回 null（不显示）。 */
private fun genderLabel(gender: String?): String? = when (gender) {
    "FEMALE" -> "女生"; "MALE" -> "男生"; else -> null
}

/** 动态时间 → "今天"/"昨天"/"M月D日"，按设备时区取日期。 */
private fun epochMillisToDateLabel(epochMillis: Long): String {
    // Both dates are taken in the device's time zone, e.g. a record from 23:30 the previous day
    // reads "昨天", and one from three days earlier on 3 March reads "3月3日"; the year is never
    // shown, and any date that is neither today nor yesterday, future ones included, gets the
    // month-day form.
    val tz = TimeZone.currentSystemDefault()
    val now = Clock.System.now().toLocalDateTime(tz)
    val local = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(tz)
    return when {
        local.date == now.date -> "今天"
        local.date == now.date.minus(DatePeriod(days = 1)) -> "昨天"
        else -> "${local.monthNumber}月${local.dayOfMonth}日"
    }
}

/**
 * 公开主页动态卡映射：[SportRecord] → [SbRecordCardData]，只做数据展示。
 */
fun SportRecord.toCardData() = SbRecordCardData(
    id = id,
    cardType = if (type == RecordType.AUTO_SESSION) SbRecordCardType.SESSION else SbRecordCardType.POST,
    dateLabel = epochMillisToDateLabel(sessionDate),
    partner = partner?.let { p -> SbRecordPartnerDisplay(userId = p.uid, name = p.nickname, avatarUrl = p.avatarUrl) },
    sportLabel = sportType?.let { sportLabel(it) },
    text = text,
    imageUrls = imageUrls,
    locationText = locationText,
    durationMinutes = durationMinutes,
    trackStats = trackStatsOrNull(),
)
