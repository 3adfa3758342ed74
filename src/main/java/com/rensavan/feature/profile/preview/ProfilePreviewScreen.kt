/*
 * Shows a user's profile as others would see it, inside a scaffold whose top bar is a tinted
 * preview banner with edit and exit actions. The screen collects four view-model flows (the
 * profile UI state, the records, the records-loading flag and the coach) and asks the model to
 * load once when it first enters composition. A success state renders the shared public profile
 * body in a vertical scroll, an error state shows its message centred, and any other state shows a
 * spinner. Opening a gallery from the body stores it in local state, which overlays a viewer above
 * the whole screen until it is dismissed.
 */
package com.rensavan.feature.profile.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.gallery.ImageGallery
import com.rensavan.feature.common.ui.gallery.ImageGalleryViewer
import com.rensavan.feature.profile.profileview.PublicProfileBody
import com.rensavan.feature.profile.ui.UiState
import org.koin.compose.viewmodel.koinViewModel

/**
 * 资料卡"预览"模式。
 *
 * 资料内容交给 [PublicProfileBody] 渲染，顶部横幅提供"编辑资料"与"退出预览"。
 */
@Composable
fun ProfilePreviewScreen(
    navController: NavController,
    model: ProfilePreviewViewModel = koinViewModel(),
) {
    val ui by model.ui.collectAsState()
    val records by model.records.collectAsState()
    val recordsLoading by model.recordsLoading.collectAsState()
    val coach by model.coach.collectAsState()
    // Keyed on Unit, so load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }

    // 预览浮层的图库查看器
    var gallery by remember { mutableStateOf<ImageGallery?>(null) }

    // The outer Box draws the gallery viewer after the scaffold, so the viewer stacks above both
    // the banner and the content.
    Box(modifier = Modifier.fillMaxSize()) {
    SbScreenScaffold(
        topBar = {
            PreviewBanner(
                onBack = { navController.popBackStackSafely() },
                onEdit = { navController.navigate("profile/me/edit") },
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Box(modifier = Modifier.fillMaxSize().padding(pad)) {
            // Copying the delegated state into a local lets the is-checks smart-cast s to read
            // data and message.
            when (val s = ui) {
                is UiState.Success -> Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                ) {
                    // Records, their loading flag and coach come from separate flows, so they can
                    // update while the profile state stays Success.
                    PublicProfileBody(
                        profile = s.data,
                        records = records,
                        recordsLoading = recordsLoading,
                        coach = coach,
                        onOpenGallery = { gallery = it },
                    )
                    Spacer(Modifier.height(SbSpacingGenerated.xl))
                }
                is UiState.Error -> Box(
                    Modifier.fillMaxSize(), contentAlignment = Alignment.Center,
                ) { Text(s.message, color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd) }
                else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }
    // A null gallery means no viewer is shown, and dismissing resets it to null. Plain remember
    // does not keep this across a configuration change.
    gallery?.let { ImageGalleryViewer(gallery = it, onDismiss = { gallery = null }) }
    }
}

@Composable
private fun PreviewBanner(onBack: () -> Unit, onEdit: () -> Unit) {
    // The background is applied before statusBarsPadding, so the tint also fills the status-bar
    // inset above the padded row.
    Row(
        Modifier
            .fillMaxWidth()
            .background(SbColors.Brand.primary.copy(alpha = 0.10f))
            .statusBarsPadding()
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.xs),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all leftover width, so the two buttons keep their natural
        // size at the end of the row.
        Text(
            "预览中 · 这是别人看到的你",
            modifier = Modifier.weight(1f),
            color = SbColors.Brand.primary,
            style = SbTypeGenerated.labelMd,
        )
        // Navigating to the edit route leaves preview on the back stack, so returning from edit
        // comes back here.
        TextButton(onClick = onEdit) { Text("编辑资料", style = SbTypeGenerated.labelMd) }
        TextButton(onClick = onBack) { Text("退出预览", style = SbTypeGenerated.labelMd) }
    }
}
