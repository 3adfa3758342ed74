/*
 * Builds the settings screen as a scrolling stack of titled cards whose rows forward taps to
 * navigation callbacks passed in by the caller, with a danger-styled logout button at the end.
 * Logout runs through the view model, and the screen listens to the model's event flow to react
 * afterwards. The contact rows report feedback through a shared nullable string state, and the
 * screen overlays a toast while that string is set. SettingsRow and SettingsRowDivider are
 * internal, so other screens in the module can build the same row look.
 */
package com.rensavan.feature.profile.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.safety.platform.rememberDialer
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.koinViewModel

private const val SUPPORT_EMAIL = "support@company.example"

private const val SUPPORT_PHONE = "10000000000"

@Composable
fun ProfileSettingsScreen(
    onBack: () -> Unit,
    onEditProfile: () -> Unit,
    onPreviewProfile: () -> Unit,
    onSportPref: () -> Unit,
    onSafetyCenter: () -> Unit,
    onBlockList: () -> Unit,
    onAccountSettings: () -> Unit,
    onLoggedOut: () -> Unit,
    onOpenDiag: () -> Unit = {},
    model: ProfileSettingsViewModel = koinViewModel(),
) {
    // Keyed on model, so collection starts once per view model instance and is not restarted by
    // recomposition. collectLatest cancels handling of an earlier event if a newer one arrives
    // first. Each event goes to a fresh LoggedOutEventHandler built around onLoggedOut.
    LaunchedEffect(model) {
        model.events.collectLatest { LoggedOutEventHandler(onLoggedOut).handle(it) }
    }
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current
    val dialer = rememberDialer()
    // The MutableState object itself is remembered, not just its value, so it can be passed to the
    // contact rows and clearToastAfterDelay. The delegated toast var reads and writes the same
    // state.
    val toastState = remember { mutableStateOf<String?>(null) }
    var toast by toastState

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                "设置",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                Spacer(Modifier.height(SbSpacingGenerated.md))
                SettingsGroup(title = "个人主页") {
                    // Each row helper is constructed with its callbacks and then invoked at once,
                    // inside the group's ColumnScope.
                    EditPreviewSportRows(onEditProfile, onPreviewProfile, onSportPref)()
                }
                Spacer(Modifier.height(SbSpacingGenerated.md))
                SettingsGroup(title = "安全与隐私") {
                    SafetyBlockRows(onSafetyCenter, onBlockList)()
                }
                Spacer(Modifier.height(SbSpacingGenerated.md))
                SettingsGroup(title = "账号") { AccountSettingsRow(onAccountSettings)() }
                Spacer(Modifier.height(SbSpacingGenerated.md))
                SettingsGroup(title = "联系我们") {
                    // The contact rows report feedback through toastState; any non-null string
                    // shows the toast.
                    CustomerServiceRows(dialer, this, uriHandler, clipboard, toastState)()
                }
                Spacer(Modifier.height(SbSpacingGenerated.md))
                SettingsGroup(title = "关于") { PrivacyVersionRows(uriHandler, onOpenDiag)() }
                Spacer(Modifier.height(SbSpacingGenerated.xl))
                // LogoutAction(model) is passed directly as the onClick lambda.
                SbButton(
                    text = "退出登录",
                    onClick = LogoutAction(model),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.lg),
                    variant = SbButtonVariant.Danger,
                )
                Spacer(Modifier.height(SbSpacingGenerated.xl))
            }
            // The toast Box is declared after the Column inside the outer Box, so it draws on top
            // of the scrolling content, anchored at the bottom.
            toast?.let { message ->
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) {
                    SbToast(message)
                }
                // Keyed on the message text, so a different message restarts the delay. Setting
                // the same string again does not change the state and starts no new timer.
                LaunchedEffect(message) {
                    clearToastAfterDelay(toastState)
                }
            }
        }
    }
}

@Composable
private fun SettingsGroup(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // spacedBy(0.dp) keeps the title label and its card flush, with no gap between them.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.lg),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        Text(
            text = title,
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink3,
            modifier = Modifier.padding(start = SbSpacingGenerated.xs, bottom = SbSpacingGenerated.xs),
        )
        // Clipping happens before background, so the surface colour is cut to the rounded corners.
        // The rows inside stack with no spacing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                .background(SbColors.Neutral.surface),
        ) { content() }
    }
}

@Composable
internal fun SettingsRow(
    title: String,
    onClick: () -> Unit,
    clickable: Boolean = true,
    value: String? = null,
) {
    // A non-clickable row shows its title in the muted ink3 colour, marking it as read-only.
    val titleColor = if (clickable) SbColors.Neutral.ink else SbColors.Neutral.ink3
    val ink3 = SbColors.Neutral.ink3
    // The clickable modifier comes before padding, so the whole padded row is the touch target.
    // When clickable is false no click handler is attached at all, and onClick is never called.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (clickable) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) lets the title take the leftover width and pushes the trailing element to the
        // end edge.
        Text(
            text = title,
            style = SbTypeGenerated.bodyLg,
            color = titleColor,
            modifier = Modifier.weight(1f),
        )
        // A value takes precedence over the chevron. For example, clickable=true with value="On"
        // shows "On" in the brand colour and no arrow. clickable=false with value=null shows only
        // the title.
        when {
            value != null ->
                Text(
                    text = value,
                    style = SbTypeGenerated.labelMd,
                    color = if (clickable) SbColors.Brand.primary else ink3,
                )

            clickable ->
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = ink3,
                    modifier = Modifier.size(20.dp),
                )
        }
    }
}

@Composable
internal fun SettingsRowDivider() {
    // Divider is inset from the start edge.
    Box(Modifier.padding(start = SbSpacingGenerated.md)) {
        // The inset equals the row's horizontal padding md, so the line starts under the row
        // titles rather than at the card edge.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = SbColors.Neutral.divider,
        )
    }
}
