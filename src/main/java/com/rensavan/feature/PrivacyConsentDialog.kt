package com.rensavan.feature

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 首次启动的隐私保护提示：同意后写入授权，不同意则退出 App。
 * 标题与按钮内容见 [AppRootSingletons]。
 */
@Composable
internal fun PrivacyConsentDialog(
    onConsent: () -> Unit,
    onExit: () -> Unit,
) {
    // Back and outside taps do not dismiss it: only the two buttons leave this dialog.
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = AppRootSingletons.privacyTitleLambda,
        text = {
            Text(
                text = "欢迎使用！请阅读并同意《用户协议》与《隐私政策》。为向你提供搭子匹配、活动报名与轨迹记录等服务，" +
                    "我们会在你使用相应功能时申请位置、相机等权限，并按政策说明处理你的个人信息。",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
        },
        confirmButton = { TextButton(onClick = onConsent, content = AppRootSingletons.agreeButtonLambda) },
        dismissButton = { TextButton(onClick = onExit, content = AppRootSingletons.disagreeButtonLambda) },
    )
}
