/*
 * Renders the account settings page, which reads the profile state, verification level, deletion
 * progress and deletion error from the view model, and the theme feature switch and current style
 * from an injected theme controller, all as Compose state. The logout and deletion confirmations
 * are local flags. Confirming either one hides its dialog first and then calls the model. A
 * launched effect collects the model's events and passes them to navigateOnEvent. Only the success
 * state shows the info rows, the navigation cards and the action buttons.
 */
package com.rensavan.feature.auth.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.rensavan.core.theme.ClientThemeStyle
import com.rensavan.core.theme.ThemeController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.data.model.UserProfile
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.auth.ui.AuthEvent
import com.rensavan.feature.auth.ui.UiState
import com.rensavan.feature.common.nav.popBackStackSafely
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The view model defaults to the Koin-scoped instance, so callers pass one only to override it,
 * for example with a test model.
 */
@Composable
fun AccountSettingsScreen(
    navController: NavController,
    model: AccountSettingsViewModel = koinViewModel(),
) {
    // collectAsState with no initial value is the StateFlow overload, so each flow's current value
    // is read at once and any change recomposes the screen.
    val uiState by model.ui.collectAsState()
    val verifyLevel by model.verifyLevel.collectAsState()
    // Held with plain remember, so an open dialog closes on a configuration change or when the
    // screen leaves composition.
    var showLogoutDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    val deleting by model.deleting.collectAsState()
    val deleteError by model.deleteError.collectAsState()
    val themeController = koinInject<ThemeController>()
    val themeFeatureOff by themeController.featureOff.collectAsState()
    val clientThemeStyle by themeController.style.collectAsState()

    // Keyed on the model, so collection restarts only if a different model instance is supplied,
    // and it is cancelled when the screen leaves composition.
    LaunchedEffect(model) {
        model.events.collectLatest { event -> navigateOnEvent(navController, event) }
    }

    // The dialog is hidden before logout() is called, so a second tap cannot call logout twice
    // from this dialog.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    model.logout()
                }) { Text("退出") }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) { Text("取消") }
            },
        )
    }

    // While deleting is true, outside taps and both buttons are ignored, so this dialog cannot be
    // closed or confirmed again in mid-request.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { if (!deleting) showDeleteDialog = false },
            title = { Text("注销账号") },
            text = { Text("注销后账号数据将被删除，且无法恢复。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        model.deleteAccount()
                    },
                    enabled = !deleting,
                ) { Text(if (deleting) "注销中…" else "确认注销") }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteDialog = false },
                    enabled = !deleting,
                ) { Text("取消") }
            },
        )
    }

    // Shown whenever the model holds a non-null message. Both dismiss paths only ask the model to
    // clear it, so the dialog disappears when deleteError turns null.
    deleteError?.let { errorMessage ->
        AlertDialog(
            onDismissRequest = { model.clearDeleteError() },
            title = { Text("注销失败") },
            text = { Text(errorMessage) },
            confirmButton = {
                TextButton(onClick = { model.clearDeleteError() }) { Text("知道了") }
            },
        )
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "账号设置",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { navController.popBackStackSafely() },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Any UiState other than Loading, Error or Success falls to the empty branch and
            // leaves the column blank under the top bar.
            when (val state = uiState) {
                is UiState.Loading -> Text("加载中…", style = SbTypeGenerated.bodyMd)
                is UiState.Error -> Text(state.message, style = SbTypeGenerated.bodyMd)
                is UiState.Success -> {
                    // Phone masked display
                    InfoRowCard(
                        label = "手机号",
                        value = state.data.phoneMasked,
                    )

                    Spacer(modifier = Modifier.height(SbSpacingGenerated.md))

                    // The model's level wins when it is non-null. For example, if verifyLevel is
                    // null and the profile holds some level X, X.name is shown. The raw enum name
                    // is displayed, not a translated label.
                    InfoRowCard(
                        label = "认证等级",
                        value = (verifyLevel ?: state.data.verifyLevel).name,
                    )

                    Spacer(modifier = Modifier.height(SbSpacingGenerated.md))

                    // The route string must match a destination registered in the navigation
                    // graph, or navigate throws at click time.
                    SbCard(
                        onClick = { navController.navigate("kyc/verify") },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("实名认证", style = SbTypeGenerated.bodyLg)
                            // Unlike the row above, this falls back to an empty string when the
                            // model's level is null, not to the profile's level.
                            Text(
                                verifyLevel?.name ?: "",
                                style = SbTypeGenerated.bodyMd,
                                color = SbColors.Neutral.ink2,
                            )
                        }
                    }

                    // Theme style entry is shown unless the theme feature is switched off.
                    if (!themeFeatureOff) {
                        // The spacer sits inside the condition, so no extra gap is left when the
                        // theme card is hidden.
                        Spacer(modifier = Modifier.height(SbSpacingGenerated.md))
                        SbCard(
                            onClick = { navController.navigate("theme/setting") },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("主题风格", style = SbTypeGenerated.bodyLg)
                                Text(
                                    themeStyleLabel(clientThemeStyle),
                                    style = SbTypeGenerated.bodyMd,
                                    color = SbColors.Neutral.ink2,
                                )
                            }
                        }
                    }

                    // A weighted spacer in a Column takes all remaining height, which pins the two
                    // buttons to the bottom. This works because the Column fills the screen.
                    Spacer(modifier = Modifier.weight(1f))

                    SbButton(
                        text = "退出登录",
                        onClick = { showLogoutDialog = true },
                        variant = SbButtonVariant.Danger,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Disabled during deletion, so the confirmation dialog cannot be reopened
                    // while a request is running.
                    TextButton(
                        onClick = { showDeleteDialog = true },
                        enabled = !deleting,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(if (deleting) "注销中…" else "注销账号")
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * A card with no onClick, so it is display only: the label is on the left and the value is pushed
 * to the right edge in secondary ink.
 */
@Composable
private fun InfoRowCard(label: String, value: String) {
    SbCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, style = SbTypeGenerated.bodyLg)
            Text(
                value,
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
        }
    }
}

// Display label for a client theme style.
private fun themeStyleLabel(style: ClientThemeStyle): String = when (style) {
    // The when has no else branch, so every ClientThemeStyle value needs a label here or this
    // expression stops compiling.
    ClientThemeStyle.DEFAULT -> "默认"
    ClientThemeStyle.FEMALE_FRIENDLY -> "女性友好"
    ClientThemeStyle.MINIMAL -> "极简"
    ClientThemeStyle.CUSTOM -> "自定义"
}

// NavToLogin (after logout or account deletion) opens login as the new root, so Back cannot return
// to the signed-out screens. The model sends no other event.
private fun navigateOnEvent(navController: NavController, event: AuthEvent) {
    // Any other event value is ignored here.
    if (event == AuthEvent.NavToLogin) {
        // popUpTo with inclusive removes the splash entry and every entry above it before login is
        // pushed.
        navController.navigate("auth/login") { popUpTo("shell/splash") { inclusive = true } }
    }
}
