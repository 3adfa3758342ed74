/*
 * Renders the coach application form, which also serves as the edit form once the coach is
 * approved. All data is read from CoachApplyViewModel's ui state, and every edit goes back through
 * the model's setters. The screen calls load once, shows a spinner until loading ends, then picks
 * a banner by reviewStatus: PENDING shows a read-only summary and stops, while APPROVED and
 * REJECTED continue into the editable form. Certificate uploads and the service-area map pick run
 * through picker launchers whose results are passed to the model, while the upload-in-progress
 * flag lives only in this composable. Submit progress, errors and the submitted notice all come
 * back through the same ui state.
 */
package com.rensavan.feature.coach.apply

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.match.ui.SportCategoryPicker
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.profile.records.location.PickedLocation
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun CoachApplyScreen(
    navController: NavController,
    model: CoachApplyViewModel = koinViewModel(),
) {
    // Every emission of model.ui recomposes the screen, so all branches below read a consistent
    // snapshot of CoachApplyUiState.
    val state by model.ui.collectAsState()
    // The Unit key runs load once when the screen enters composition, not on each recomposition;
    // it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { model.load() }

    // APPROVED 状态下进入"编辑教练资料"模式：表单可编辑，提交后走重新审核
    val isEditMode = state.reviewStatus == "APPROVED"
    // 证书图上传状态 & picker（单图多次添加）
    var certUploading by remember { mutableStateOf(false) }
    // Only a successful upload result reaches addCertImage; a failed Result yields null from
    // getOrNull and is dropped without touching the list. The uploading flag drives the spinner in
    // CertImagesSection instead of the add button.
    val pickCert = rememberAvatarPicker(
        onUploading = { certUploading = it },
        onResult = { result -> result.getOrNull()?.let { model.addCertImage(it) } },
        biz = "ACTIVITY_IMAGE",
    )
    // 服务区域：回传 lat/lng/name 到 VM
    val launchLocationPicker = rememberLocationPicker(onPicked = { picked ->
        model.setServiceArea(picked.lat, picked.lng, picked.name)
    })

    // The top bar title and the submit button text both switch on isEditMode, so an approved coach
    // sees edit wording throughout.
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = if (isEditMode) "编辑教练资料" else "教练入驻申请",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { popBackStackSafely(navController) }, "返回"),
            )
        },
    ) { pad ->
        if (state.isLoading) {
            // This centered spinner uses the scaffold padding so it sits inside the area below the
            // top bar.
            Column(Modifier.padding(pad).fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = SbColors.Brand.primary)
            }
            // While loading, only the spinner is shown. The form is not composed until
            // state.isLoading turns false.
            return@SbScreenScaffold
        }
        // imePadding comes before verticalScroll so the keyboard shrinks the scroll viewport and
        // focused fields can scroll into view. The inner padding comes after the scroll, so it
        // pads the content and scrolls with it.
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            // Any status other than the three listed shows no banner and goes straight to the
            // form, which is what a first-time applicant sees.
            when (state.reviewStatus) {
                "PENDING" -> {
                    SbCard(
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text("⏳ 申请審核中", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink) },
                    )
                    // 展示已提交的教练信息（只读，不可编辑），不再显示表单
                    CoachInfoReadOnly(state)
                    // Returning from the Column lambda here skips everything below, including the
                    // L2 card, the inputs and the submit button. A pending applicant therefore
                    // cannot resubmit from this screen.
                    return@Column
                }
                "APPROVED" -> {
                    SbCard(
                        modifier = Modifier.fillMaxWidth(),
                        content = { Text("✅ 已成为教练", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink) },
                    )
                    // 教练信息可编辑（进入 isEditMode，提交后走重新审核）
                }
                "REJECTED" -> {
                    SbCard(
                        modifier = Modifier.fillMaxWidth(),
                        content = {
                            Text("❌ 申请被拒", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
                            Text(state.reviewNote ?: "未填写原因", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
                            Spacer(Modifier.height(SbSpacingGenerated.xs))
                            Text("修改后请重新填写信息并提交申请", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
                        },
                    )
                }
            }
            // The real-name card is shown above the form, but the form is still composed below it.
            // This branch does not block input or the submit button.
            if (state.needL2) {
                // 实名门槛：非 L2 申请教练前引导完成实名。
                SbCard(
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        Text("该身份需先完成实名（L2）", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
                        Text("平台要求教练完成实名后方可申请，请前往设置-账号与安全进行实名认证。", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
                        Spacer(Modifier.height(SbSpacingGenerated.xs))
                        SbButton(text = "去完成实名", onClick = {
                            navController.navigate("auth/settings") {
                                // This pops back to the workbench entry and keeps it, dropping this
                                // screen from the stack. Back from the settings page therefore
                                // lands on the entry, not here.
                                popUpTo("workbench/index") { inclusive = false }
                            }
                        }, variant = SbButtonVariant.Secondary)
                    },
                )
            }

            // Sports are stored and compared by name, so selectedSports holds names and
            // toggleSport adds or removes one name per tap.
            Text("教练项目 *", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            SportCategoryPicker(
                isSelected = { sport -> sport.name in state.selectedSports },
                onSport = { sport -> model.toggleSport(sport.name) },
                showCheck = true,
                modifier = Modifier.fillMaxWidth().height(260.dp),
            )

            // The bio field is controlled from state, so what it shows is always state.bio.
            Text("个人简介（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // An edit that would make the text longer than 300 characters is ignored whole, not
            // cut. A paste that crosses the limit leaves the previous text unchanged.
            SbTextField(
                value = state.bio,
                onValueChange = { if (it.length <= 300) model.setBio(it) },
                placeholder = "介绍你的执教经验、擅长领域等",
                singleLine = false,
                minLines = 3,
                maxLength = 300,
                modifier = Modifier.fillMaxWidth(),
            )

            // The certificate list, removal and upload flag come from three sources: the URL list
            // from the model, the flag from local state, and the add action from pickCert.
            Text("资质证书（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            CertImagesSection(
                list = state.certImageUrls,
                uploading = certUploading,
                onAdd = pickCert,
                onRemove = { url -> model.removeCertImage(url) },
                shape = SbRadiusGenerated.md.let { androidx.compose.foundation.shape.RoundedCornerShape(it) },
            )

            Text("课时价（元）（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The price is kept in fen and shown in whole yuan by integer division. For example,
            // 30000 shows "300", and 30050 also shows "300". A null price shows an empty field so
            // the placeholder appears.
            val priceText = state.priceFen?.let { (it / 100).toString() }.orEmpty()
            // 课时价输入框：纯数字输入限制，最多 6 位
            SbTextField(
                value = priceText,
                onValueChange = { v ->
                    val int = v.filter { it.isDigit() }.take(6).toIntOrNull()
                    model.setPriceFen(int?.times(100))
                },
                placeholder = "例：300",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )

            Text("服务区域（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The whole row is the tap target for the map picker, and it is clipped before the
            // background so the ripple and fill follow the rounded corners.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(SbRadiusGenerated.md))
                    .background(SbColors.Neutral.surface)
                    .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(SbRadiusGenerated.md))
                    .clickable {
                        // The current area is passed as the picker's starting point only when both
                        // coordinates are set. A missing name then becomes an empty string, and if
                        // either coordinate is missing the picker starts with no location.
                        launchLocationPicker(
                            if (state.serviceLat != null && state.serviceLng != null) {
                                PickedLocation(state.serviceAreaText.orEmpty(), state.serviceLat!!, state.serviceLng!!)
                            } else null,
                        )
                    }
                    .padding(SbSpacingGenerated.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                Icon(
                    Icons.Filled.LocationOn,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = SbColors.Neutral.ink3,
                )
                // A null or empty area text falls back to the placeholder. The color check uses
                // the same null-or-empty test, so placeholder text is always muted.
                Text(
                    text = state.serviceAreaText?.takeIf { it.isNotEmpty() } ?: "选择服务区域（高德地图）",
                    modifier = Modifier.weight(1f),
                    style = SbTypeGenerated.bodyMd,
                    color = if (state.serviceAreaText.isNullOrEmpty()) SbColors.Neutral.ink3 else SbColors.Neutral.ink,
                )
                Icon(
                    Icons.AutoMirrored.Filled.ArrowForwardIos,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = SbColors.Neutral.ink3,
                )
            }

            // Any error from the model is shown just above the submit button and disappears when
            // errorMessage returns to null.
            state.errorMessage?.let { Text(it, style = SbTypeGenerated.labelSm, color = SbColors.Semantic.danger) }

            // While isSubmitting is true, the button is disabled and shows loading, so repeated
            // taps cannot start a second submit.
            SbButton(
                text = if (isEditMode) "保存修改" else "提交申请",
                onClick = { model.submit() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSubmitting,
                loading = state.isSubmitting,
            )
            // The confirmation text is shown below the button whenever submitted is true, and its
            // wording depends on whether this was a new application or an edit.
            if (state.submitted) {
                Text(
                    text = if (isEditMode) "资料已提交，将重新审核（通常 1-3 个工作日）" else "申请已提交，审核通常 1-3 个工作日",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                )
            }
        }
    }
}

/**
 * 已提交的教练信息只读展示（PENDING 状态使用）。
 */
@Composable
private fun CoachInfoReadOnly(state: CoachApplyUiState) {
    // Each section appears only when its value is present. A blank bio, an empty sport list, a
    // null price or a blank area hides that section entirely, so an empty application shows
    // nothing below the pending banner.
    if (state.bio.isNotBlank()) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
            Text("简介", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            Text(state.bio, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
        }
    }
    if (state.selectedSports.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
            Text("教练项目", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The sport names are shown as stored, joined with a middle dot, such as "A · B".
            Text(state.selectedSports.joinToString(" · "), style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
        }
    }
    if (state.priceFen != null) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
            Text("课时价", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // Integer division drops any fen, so 30050 shows "¥300/课时". The non-null assertion
            // relies on the null check just above.
            Text("¥${state.priceFen!! / 100}/课时", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
        }
    }
    // The assertion on the next text relies on this blank check, which also rules out null.
    if (!state.serviceAreaText.isNullOrBlank()) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
            Text("服务区域", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                Icon(Icons.Filled.LocationOn, contentDescription = null, modifier = Modifier.size(16.dp), tint = SbColors.Brand.primary)
                Text(
                    text = state.serviceAreaText!!,
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink,
                )
            }
        }
    }
}

/**
 * 证书图多图展示区：每张图预览 + 删除按钮 + 最下"继续添加"按钮。
 * 无任何证书时只显示"上传资质证书（选填）"按钮。
 */
@Composable
private fun CertImagesSection(
    list: List<String>,
    uploading: Boolean,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
    shape: RoundedCornerShape,
) {
    // Certificates are listed in list order, with the add control or upload spinner always placed
    // last.
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
        // Labels and accessibility descriptions count from one, so the first URL shows as "证书 1".
        list.forEachIndexed { idx, url ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            ) {
                // Crop fills the 72dp square regardless of the image's aspect ratio, cutting off
                // the edges.
                AsyncImage(
                    model = url,
                    contentDescription = "证书图片 ${idx + 1}",
                    modifier = Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(SbRadiusGenerated.sm)),
                    contentScale = ContentScale.Crop,
                )
                Text(
                    text = "证书 ${idx + 1}",
                    modifier = Modifier.weight(1f),
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink,
                )
                // Removal passes the URL, not the index, so the model decides which entry matches.
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "删除",
                    modifier = Modifier.size(20.dp).clickable { onRemove(url) },
                    tint = SbColors.Neutral.ink3,
                )
            }
        }
        // While an upload is running, the add button is replaced by this spinner, so no second
        // pick can start from this section until the flag clears.
        if (uploading) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = SbColors.Brand.primary,
                    strokeWidth = 2.dp,
                )
                Text("上传中…", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
            }
        } else {
            // The button label depends only on whether the list is empty.
            SbButton(
                text = if (list.isEmpty()) "上传资质证书（选填）" else "继续添加证书",
                variant = SbButtonVariant.Secondary,
                onClick = onAdd,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
