/*
 * A Compose form that creates or edits a venue: every field reads from the view model's ui state
 * and every edit goes back through a view model setter, so the view model holds the form values. A
 * non-null venueId selects edit mode, which prefills the form through loadForEdit and changes the
 * title and button text. Cover upload and map picking use remembered launcher helpers whose
 * results feed setCoverUrl and setLocation. Pressing the button calls submit, and the screen pops
 * itself once state.done turns true. CoverImageSection draws the cover area in one of three
 * states.
 */
package com.rensavan.feature.venue.manage

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.filled.Image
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
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.ui.SportCategoryPicker
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.profile.records.location.PickedLocation
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import org.koin.compose.viewmodel.koinViewModel

/**
 * 发布（[venueId]=null）/编辑（[venueId] 非空）场馆。
 * 提交成功后 popBackStackSafely 返回上一页。
 */
@Composable
fun VenueComposeScreen(
    navController: NavController,
    venueId: String? = null,
    model: VenueComposeViewModel = koinViewModel(),
) {
    // Each emission of the ui flow causes a recomposition, and all fields below read from this one
    // snapshot.
    val state by model.ui.collectAsState()

    // edit 模式打开时预填现有数据
    LaunchedEffect(venueId) {
        // Keyed on venueId, so loading runs again only when the id changes, not on every
        // recomposition. In create mode nothing is loaded and the form shows whatever state the
        // view model already holds.
        if (venueId != null) model.loadForEdit(venueId)
    }

    // Keyed on state.done, so the effect runs each time done changes, and it pops only when the
    // new value is true.
    LaunchedEffect(state.done) { if (state.done) popBackStackSafely(navController) }

    // The upload progress flag lives in local remembered state rather than in the view model, so
    // it is lost if this screen leaves composition.
    var coverUploading by remember { mutableStateOf(false) }
    // On success the uploaded URL becomes the cover. A failed result gives null from getOrNull, so
    // nothing is set and no error is shown.
    val pickCover = rememberAvatarPicker(
        onUploading = { coverUploading = it },
        onResult = { it.getOrNull()?.let(model::setCoverUrl) },
        biz = "VENUE_DYNAMIC",
    )
    // The picked name is passed as the third argument of setLocation next to the coordinates.
    val launchLocationPicker = rememberLocationPicker { picked ->
        model.setLocation(picked.lat, picked.lng, picked.name)
    }

    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // Edit mode depends only on venueId being present, not on whether loadForEdit succeeded.
    val isEdit = venueId != null
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = if (isEdit) "编辑场馆" else "发布场馆",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { popBackStackSafely(navController) },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            // 场馆名称（必填）
            Text("场馆名称 *", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // Text longer than 50 characters is rejected whole rather than cut, so pasting 60
            // characters leaves the field as it was.
            SbTextField(
                value = state.name,
                onValueChange = { if (it.length <= 50) model.setName(it) },
                placeholder = "例：南京玄武篮球馆",
                modifier = Modifier.fillMaxWidth(),
                maxLength = 50,
            )

            // 运动项目（必填，多选）
            Text("运动项目 *", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // Sports are stored as enum name strings, and each tap toggles membership. The fixed
            // 260dp height gives the picker a bounded size inside the vertically scrolling column,
            // which would otherwise offer it unbounded height.
            SportCategoryPicker(
                isSelected = { type -> type.name in state.selectedSports },
                onSport = { type -> model.toggleSport(type.name) },
                showCheck = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(260.dp),
            )

            // 价格区间（必填，输入单位为元，存储单位为分）
            Text("价格区间（元/小时）*", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // State holds fen, but the field shows whole yuan by integer division, so 12345
                // fen displays as "123". On input, non-digits are stripped, the first five digits
                // are kept and the number is multiplied by 100: "1,5a00" becomes "1500" and then
                // 150000 fen. Blank input, or input with no digits such as "abc", ends as null.
                // Five digits cap the value at 9999900 fen, which fits in an Int.
                SbTextField(
                    value = state.priceMinFen?.let { (it / 100).toString() } ?: "",
                    onValueChange = { v ->
                        model.setPriceMin(
                            if (v.isBlank()) null else v.filter(Char::isDigit).take(5).toIntOrNull()?.times(100),
                        )
                    },
                    placeholder = "最低价",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                Text("—", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
                // Same conversion as the minimum field. Whether the minimum exceeds the maximum is
                // not checked here.
                SbTextField(
                    value = state.priceMaxFen?.let { (it / 100).toString() } ?: "",
                    onValueChange = { v ->
                        model.setPriceMax(
                            if (v.isBlank()) null else v.filter(Char::isDigit).take(5).toIntOrNull()?.times(100),
                        )
                    },
                    placeholder = "最高价",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }

            // 营业时间（选填，文本，如 "09:00-22:00"）
            Text("营业时间（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The stored value is nullable, and orEmpty shows null as an empty field.
            SbTextField(
                value = state.businessHours.orEmpty(),
                onValueChange = { model.setBusinessHours(it) },
                placeholder = "例：09:00-22:00",
                modifier = Modifier.fillMaxWidth(),
            )

            // 场地设施（选填，逗号分隔）
            Text("场地设施（选填，逗号分隔）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The raw text is kept exactly as typed, and no splitting on commas happens in this
            // screen.
            SbTextField(
                value = state.facilitiesRaw,
                onValueChange = { model.setFacilities(it) },
                placeholder = "例：停车场,淋浴,更衣室",
                modifier = Modifier.fillMaxWidth(),
            )

            // 场馆简介（选填，文本域）
            Text("场馆简介（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The same whole-input rejection as the name field, with a limit of 300 characters.
            SbTextField(
                value = state.intro.orEmpty(),
                onValueChange = { if (it.length <= 300) model.setIntro(it) },
                placeholder = "介绍你的场馆环境、特色设施等",
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                minLines = 3,
                maxLength = 300,
            )

            // 封面图（选填，预览 + 删除）
            Text("封面图（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The uploading flag comes from the local state above, and removing the cover simply
            // stores null.
            CoverImageSection(
                coverUrl = state.coverUrl,
                uploading = coverUploading,
                onPick = { pickCover() },
                onRemove = { model.setCoverUrl(null) },
                shape = shape,
            )

            // 地址（必填，地图选点）
            Text("场馆地址 *", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(SbColors.Neutral.surface)
                    .border(1.dp, SbColors.Neutral.divider, shape)
                    .clickable {
                        // The current location is passed only when both lat and lng are non-null;
                        // otherwise the picker gets null and opens with no preset. A missing
                        // address becomes an empty string in the preset.
                        launchLocationPicker(
                            state.lat?.let { la ->
                                state.lng?.let { ln ->
                                    PickedLocation(state.address.orEmpty(), la, ln)
                                }
                            },
                        )
                    }
                    .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                Icon(
                    imageVector = Icons.Filled.LocationOn,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = SbColors.Neutral.ink3,
                )
                // The placeholder is shown when the address is null or empty, and the text colour
                // switches on the same test so the placeholder looks muted.
                Text(
                    text = state.address.takeUnless { it.isNullOrEmpty() } ?: "选择场馆地址（高德地图）",
                    modifier = Modifier.weight(1f),
                    style = SbTypeGenerated.bodyMd,
                    color = if (state.address.isNullOrEmpty()) SbColors.Neutral.ink3 else SbColors.Neutral.ink,
                )
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = SbColors.Neutral.ink3,
                )
            }

            // 提交错误提示
            state.error?.let { error ->
                Text(error, style = SbTypeGenerated.labelSm, color = SbColors.Semantic.danger)
            }
            // The spacer adds to the column's spacedBy gap, so the button sits a little further
            // from the last field.
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            // Disabling the button while submitting stops a second submit call from a double tap,
            // and loading shows progress in its place.
            SbButton(
                text = if (isEdit) "保存修改" else "发布场馆",
                onClick = { model.submit() },
                loading = state.submitting,
                enabled = !state.submitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * 封面图区：有封面→预览 + 删除钮；上传中→spinner；空→上传钮。
 */
@Composable
private fun CoverImageSection(
    coverUrl: String?,
    uploading: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
    shape: RoundedCornerShape,
) {
    // Branch order matters: a non-blank cover wins over uploading, so the spinner appears only
    // when there is no cover yet. A blank string counts as no cover.
    when {
        !coverUrl.isNullOrBlank() -> Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            // Crop fills the 72dp square thumbnail without distortion, cutting off whatever falls
            // outside it.
            AsyncImage(
                model = coverUrl,
                contentDescription = "封面图",
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.sm)),
                contentScale = ContentScale.Crop,
            )
            Text(
                text = "封面图已上传",
                modifier = Modifier.weight(1f),
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink,
            )
            // Only this 20dp icon is clickable for removal; the rest of the row does nothing when
            // tapped.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "删除封面",
                modifier = Modifier
                    .size(20.dp)
                    .clickable { onRemove() },
                tint = SbColors.Neutral.ink3,
            )
        }
        // The spinner row has no click handler, so another pick cannot start from here while an
        // upload is running.
        uploading -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = SbColors.Brand.primary)
            Text("上传中…", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
        }
        else -> Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(SbColors.Neutral.surface)
                .border(1.dp, SbColors.Neutral.divider, shape)
                .clickable { onPick() }
                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            // This branch covers both a null and a blank cover URL when no upload is running, and
            // tapping anywhere in the bordered row calls onPick.
            Icon(imageVector = Icons.Filled.Image, contentDescription = null, modifier = Modifier.size(20.dp), tint = SbColors.Neutral.ink3)
            Text("上传封面图（选填）", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
        }
    }
}
