/*
 * Renders the real-name identity form: a name field, an ID number field, an authorization checkbox
 * and a submit button. Every value shown comes from the view model's `ui` state, and each edit
 * goes back through a model handler, so the screen keeps no form state of its own. The screen asks
 * the model to load once, then hands submit a navigation callback to the face route. Once
 * `ui.verified` turns true, it leaves the verification flow. Titles, notices and labels switch on
 * two inputs: `ui.supplement` and whether `ui.route` is `REAL_PERSON`.
 */
package com.rensavan.feature.kyc.identity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.kyc.verify.DataProtectionCard
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * 实名认证：姓名 + 身份证号 + 授权勾选 → 第三方人脸核验。
 * 补充模式下用于补充实名信息采集。
 */
@Composable
fun KycIdentityScreen(
    navController: NavController,
    model: KycIdentityViewModel = koinViewModel(),
) {
    // Collecting the state flow makes the whole screen recompose on each new `ui` value emitted by
    // the model.
    val ui by model.ui.collectAsState()

    // Keyed on `Unit`, so `load` runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // 认证成功后稍作停留，再退出整个认证流程
    LaunchedEffect(ui.verified) {
        // The effect restarts whenever `verified` changes. If it flips back to false during the
        // delay, the pending exit is cancelled with the coroutine.
        if (ui.verified) {
            delay(1_200)
            // Popping inclusively to `kyc/verify` removes the whole flow. It returns false when
            // that route is not on the back stack, and then only this screen is popped.
            if (!navController.popBackStack("kyc/verify", inclusive = true)) {
                navController.popBackStackSafely()
            }
        }
    }

    // This one flag picks the face-verification wording for the notice, the consent text and the
    // button label.
    val isFaceRoute = ui.route == KycRoute.REAL_PERSON

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = if (ui.supplement) "补充实名信息" else "实名认证",
                action = IconAction(
                    icon = Icons.Default.ArrowBack,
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
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            Text(
                text = if (ui.supplement) "请补充本人实名信息" else "请填写本人身份信息",
                style = SbTypeGenerated.titleMd,
            )
            // The supplement wording wins over the face-route wording, so a supplement user on
            // `REAL_PERSON` still sees the supplement notice.
            Text(
                text = if (ui.supplement) {
                    "为便于组队活动发起人办理活动保险，需补充一次与实名认证一致的姓名和身份证号。信息加密保存，仅在你报名组队活动并同意时提供给发起人。"
                } else if (isFaceRoute) {
                    "信息将提交至阿里云完成身份核验。嗒搭不存储你的姓名与证件号原文。"
                } else {
                    "信息将提交完成身份核验，并加密保存；仅在你报名组队活动并同意时，提供给活动发起人用于保险与安全管理。"
                },
                color = SbColors.Neutral.ink2,
                style = SbTypeGenerated.bodyMd,
            )

            SbTextField(
                value = ui.name,
                onValueChange = model::onNameChange,
                label = "真实姓名",
                modifier = Modifier.fillMaxWidth(),
            )
            // A non-null `certNoError` from the model is shown on this field. The screen does no
            // ID number validation itself.
            SbTextField(
                value = ui.certNo,
                onValueChange = model::onCertNoChange,
                label = "身份证号",
                modifier = Modifier.fillMaxWidth(),
                error = ui.certNoError,
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checked state is read back from `ui.authorized` rather than kept locally, so
                // the box only changes once the model updates its state.
                Checkbox(
                    checked = ui.authorized,
                    onCheckedChange = model::onAuthorizedChange,
                    colors = CheckboxDefaults.colors(checkedColor = SbColors.Brand.primary),
                )
                Text(
                    text = if (isFaceRoute) {
                        "我已阅读并同意《实名认证授权书》，授权嗒搭将我的姓名、身份证号及人脸信息提交阿里云计算有限公司用于身份核验。"
                    } else {
                        "我已阅读并同意《实名认证授权书》，授权嗒搭将我的姓名、身份证号提交用于身份核验并加密保存。"
                    },
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.bodyMd,
                )
            }

            // The success line shows only during the pause before the effect above pops the flow.
            if (ui.verified) {
                Text(
                    text = if (ui.supplement) "已补充实名信息" else "已完成实名认证",
                    color = SbColors.Brand.secondary,
                    style = SbTypeGenerated.bodyMd,
                )
            }
            // `error` is optional, so when it is null no message row is laid out at all.
            ui.error?.let { msg ->
                Text(text = msg, color = SbColors.Semantic.danger, style = SbTypeGenerated.bodyMd)
            }

            // Label priority differs from the notice above: the face route is checked before
            // supplement. A supplement user on `REAL_PERSON` therefore sees the face button.
            SbButton(
                text = if (isFaceRoute) {
                    "开始人脸核验"
                } else if (ui.supplement) {
                    "提交补充信息"
                } else {
                    "提交实名认证"
                },
                onClick = { model.submit { navController.navigate("kyc/thirdparty/face") } },
                enabled = ui.canSubmit,
                loading = ui.submitting,
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(SbSpacingGenerated.md))
            // The data protection card sits at the end of the scrolling column, below the button
            // and the extra spacer.
            DataProtectionCard()
        }
    }
}
