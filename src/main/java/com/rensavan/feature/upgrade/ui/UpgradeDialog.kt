package com.rensavan.feature.upgrade.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.upgrade.data.UpgradePrompt

// 升级弹窗。非强升可关闭（"立即升级" + "稍后再说"）；强升时无法通过返回键或点击外部关闭。
@Composable
fun UpgradeDialog(
    prompt: UpgradePrompt,
    onUpgrade: () -> Unit,
    onLater: () -> Unit,
) {
    val d = prompt.directive
    // Every shown text comes from the directive, while the forced flag is read from the prompt
    // itself.
    val sizeMb = d.fileSize?.let { bytes ->
        // 四舍五入到 MB，至少显示 1 MB
        val mb = ((bytes + 512 * 1024) / (1024 * 1024)).coerceAtLeast(1)
        " · 约 $mb MB"
    }.orEmpty()

    // For a forced prompt the dismiss request does nothing and the dismiss button is null, so
    // onUpgrade is the only action the user can take.
    AlertDialog(
        onDismissRequest = { if (!prompt.forced) onLater() },
        confirmButton = {
            TextButton(onClick = onUpgrade) { Text("立即升级") }
        },
        dismissButton = if (prompt.forced) null else {
            { TextButton(onClick = onLater) { Text("稍后再说") } }
        },
        title = {
            Text(
                text = d.title,
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.headlineMd,
            )
        },
        text = {
            Column {
                // The size suffix is simply appended after the version name, so an unknown size
                // shows the version alone.
                Text(
                    text = "新版本 ${d.targetVersionName}$sizeMb",
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.labelMd,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = d.body,
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.bodyMd,
                )
                // Only a forced prompt adds this spaced danger-colored notice below the body.
                if (prompt.forced) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "本次为必要更新，升级后才能继续使用",
                        color = SbColors.Semantic.danger,
                        style = SbTypeGenerated.labelMd,
                    )
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !prompt.forced,
            dismissOnClickOutside = !prompt.forced,
        ),
    )
}
