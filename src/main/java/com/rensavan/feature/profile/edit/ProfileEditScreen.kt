/*
 * Renders the profile edit form and forwards each edit to ProfileEditViewModel, drawing everything
 * from the model's state flow. On entry it calls load, and a collector on the model's events
 * closes the screen when the message "saved" arrives; any other message is shown as a toast for
 * two seconds. The cover is chosen through an avatar picker that reports upload progress and a
 * successful result back to the model. City and university are picked in bottom sheets whose
 * visibility is held in local flags. The city sheet can request location permission, and the
 * result leads to locateCity or onLocatePermissionDenied.
 */
package com.rensavan.feature.profile.edit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.data.model.UniversityChoice
import com.rensavan.feature.auth.ui.ProfilePickerRow
import com.rensavan.feature.auth.ui.UniversitySearchSheet
import com.rensavan.feature.common.city.CityPickerSheet
import com.rensavan.feature.common.city.rememberCityLocationPermissionRequest
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * 资料编辑页：封面图 + 昵称（2-16字）+ 城市 + 在校状态/大学 + 性别（只读）。
 */
@Composable
fun ProfileEditScreen(onDone: () -> Unit, model: ProfileEditViewModel = koinViewModel()) {
    // Collected as Compose state, so each new state emitted by the model recomposes the form.
    val state by model.state.collectAsState()
    // Holds one message at a time, so a newer event replaces a message that is still showing.
    var toast by remember { mutableStateOf<String?>(null) }
    // The sheet flags live only in this composable and are kept with remember, so they start false
    // each time the screen enters composition.
    var showUniversitySheet by remember { mutableStateOf(false) }
    var showCitySheet by remember { mutableStateOf(false) }
    val locate by model.locate.collectAsState()
    // The callback receives the grant result. Either branch updates the locate flow collected
    // above, which the city sheet displays.
    val locatePermission = rememberCityLocationPermissionRequest { granted ->
        if (granted) model.locateCity() else model.onLocatePermissionDenied()
    }
    // Keyed on Unit, so load runs once when the screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // collectLatest cancels handling of an earlier message when a new one arrives. Only the exact
    // string "saved" is treated as navigation; every other string becomes toast text.
    LaunchedEffect(model) {
        model.events.collectLatest { msg ->
            if (msg == "saved") onDone() else toast = msg
        }
    }
    // The first callback passes the uploading flag to the model. The second receives a Result, and
    // only a success is forwarded, so a failed upload changes nothing here. The tag string is
    // passed as it stands.
    val pickCover = rememberAvatarPicker({ model.setCoverUploading(it) }, { r -> r.onSuccess { model.onCoverPicked(it) } }, "PROFILE_BG")

    SbScreenScaffold(
        topBar = {
            SbTopBar("编辑资料", action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onDone, "返回"))
        },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // While loading, only the spinner is composed, so no field can be edited before load
            // finishes.
            if (state.loading) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            } else {
                Column(
                    Modifier.fillMaxSize().padding(SbSpacingGenerated.lg),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
                ) {
                    Text("封面图", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(160.dp)
                            .clip(RoundedCornerShape(SbRadiusGenerated.md))
                            .background(SbColors.Chat.selfFemale)
                            .clickable(enabled = !state.coverUploading, onClick = pickCover),
                    ) {
                        // With no coverUrl, only the background colour and the label are shown.
                        state.coverUrl?.let {
                            AsyncImage(it, "封面", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        }
                        if (state.coverUploading) {
                            CircularProgressIndicator(Modifier.align(Alignment.Center).size(32.dp), color = SbColors.Brand.primary, strokeWidth = 2.dp)
                        }
                        Box(
                            Modifier
                                .align(Alignment.BottomEnd)
                                .padding(SbSpacingGenerated.sm)
                                .background(SbColors.Neutral.scrim, RoundedCornerShape(SbRadiusGenerated.sm))
                                .padding(horizontal = SbSpacingGenerated.sm, vertical = 4.dp),
                        ) {
                            Text("更换封面", style = SbTypeGenerated.labelSm, color = SbColors.Neutral.surface)
                        }
                    }
                    Text("昵称（2-16 字）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(SbRadiusGenerated.md))
                            .background(SbColors.Neutral.surface)
                            .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(SbRadiusGenerated.md))
                            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
                    ) {
                        // The field is fully controlled: it always shows state.nickname, so
                        // whatever onNickname stores decides what the user sees.
                        BasicTextField(
                            value = state.nickname,
                            onValueChange = model::onNickname,
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = SbTypeGenerated.bodyMd.copy(color = SbColors.Neutral.ink),
                            singleLine = true,
                            cursorBrush = SolidColor(SbColors.Brand.primary),
                            decorationBox = { inner ->
                                if (state.nickname.isEmpty()) Text("起个昵称", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
                                inner()
                            },
                        )
                    }
                    Text("城市", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                    ProfilePickerRow(value = state.city, placeholder = "选择城市", {
                        showCitySheet = true
                    })
                    Text("是否在校大学生", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                    Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm), verticalAlignment = Alignment.Top) {
                        // Both chips read one boolean, so exactly one of them is ever selected.
                        SbChip("是", state.isStudent, onClick = { model.onStudentToggle(true) })
                        SbChip("否", !state.isStudent, onClick = { model.onStudentToggle(false) })
                    }
                    // The school row is shown only while isStudent is true.
                    if (state.isStudent) {
                        ProfilePickerRow(
                            value = state.university?.let { if (it is UniversityChoice.Custom) "${it.displayName}（手动填写）" else it.displayName },
                            placeholder = "选择学校",
                            { showUniversitySheet = true },
                        )
                    }
                    // 性别只读展示，提交后不可修改
                    Text("性别", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                    // A null label falls back to a dash, giving "—（提交后不可修改）".
                    val genderText = (state.genderLabel ?: "—") + "（提交后不可修改）"
                    Text(genderText, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
                    // A weighted empty box takes the leftover height, which pushes the save button
                    // to the bottom of the column.
                    Box(Modifier.weight(1f))
                    // Enablement comes entirely from canSave in the model. The label switches
                    // while saving is true.
                    SbButton(if (state.saving) "保存中…" else "保存", onClick = model::save, modifier = Modifier.fillMaxWidth(), enabled = state.canSave)
                }
            }
            // The toast overlays the form at the bottom. The effect is keyed on the message, so a
            // new message restarts the 2000 ms timer before it clears.
            toast?.let {
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) { SbToast(it) }
                LaunchedEffect(it) { delay(2_000); toast = null }
            }
        }
    }
    // Both sheets are composed outside the scaffold. Picking a city passes only its name to the
    // model and closes the sheet.
    if (showCitySheet) {
        CityPickerSheet(
            selectedName = state.city,
            locate = locate,
            onPick = { city ->
                model.onCity(city.name)
                showCitySheet = false
            },
            onRelocate = { locatePermission() },
            onDismiss = { showCitySheet = false },
        )
    }
    if (showUniversitySheet) {
        // The sheet receives the current city and selection. Picking passes the whole choice to
        // the model and closes the sheet, and dismissing closes it without a change.
        UniversitySearchSheet(
            city = state.city,
            current = state.university,
            onPick = { choice ->
                model.onUniversityPick(choice)
                showUniversitySheet = false
            },
            onDismiss = { showUniversitySheet = false },
        )
    }
}
