/*
 * Renders the payout-account screen from PayoutBindViewModel's ui flow. The screen only reads
 * state and forwards each user action to a VM method or to an action object wrapping vm, so every
 * change comes back through ui. Content is chosen in a fixed order: a load failure shows a retry
 * row, loading shows a spinner, and otherwise either the read-only bound account or the entry form
 * is shown. When ui.saved turns true the page pops itself. The agreement sheet is driven by a
 * local flag that the view model does not hold.
 */
package com.rensavan.feature.activity.paid.payout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.feature.activity.list.RaceInlineState
import com.rensavan.feature.activity.race.RaceAlipayIcon
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceCheck
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import org.koin.compose.viewmodel.koinViewModel

/**
 * 收款账户绑定页：已绑定时只读展示（可更换 / 未在使用时可解绑），未绑定或更换时填写
 * 真实姓名、身份证号、支付宝账号并同意《收款与分账服务说明》后提交；绑定成功返回上一页。
 */
@Composable
fun PayoutBindScreen(
    nav: NavController,
    vm: PayoutBindViewModel = koinViewModel(),
) {
    // The State object is kept as well as its delegated value because the agreement sheet content
    // receives uiState itself, so it reads the current value rather than a snapshot taken here.
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    // load() guards repeats itself, so re-entering the screen fetches only once.
    LoadOnEnterEffect { vm.load() }
    // Sheet visibility lives only in this composition. Plain remember means it is not restored if
    // the composition is recreated.
    val showAgreement = remember { mutableStateOf(false) }
    // A successful bind leaves the page; the compose page refreshes eligibility on return.
    LaunchedEffect(ui.saved) { if (ui.saved) nav.popBackStackSafely() }

    RaceTheme {
        Column(Modifier.fillMaxSize().background(RaceColors.paper)) {
            RaceTopBar("收款账户", { nav.popBackStackSafely() })
            // Order matters: loadFailed is checked before loading, so a failed state wins even if
            // loading is also set. Only the else branch shows the account or the form.
            when {
                // RetryAction wraps vm. The two strings are the failure message and the retry
                // label.
                ui.loadFailed -> RaceInlineState("收款账户加载失败", "重试", RetryAction(vm))
                ui.loading -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = RaceColors.ink)
                }
                else -> Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState())
                        .padding(start = RaceDims.page, top = 16.dp, end = RaceDims.page, bottom = 40.dp),
                ) {
                    // Read once into a local so the null check smart-casts. The same value decides
                    // both the top block and the submit button further down.
                    val current = ui.current
                    // Read-only branch: an account is bound and the user has not started replacing
                    // it. Editing with an existing account falls through to the form with the
                    // replace heading.
                    if (current != null && !ui.editing) {
                        RaceKick("已绑定支付宝")
                        // lineBottom draws the divider inside the row's own bounds and takes no
                        // space, so the bottom hairline padding keeps the content clear of that
                        // line.
                        Row(
                            Modifier.padding(top = 10.dp).fillMaxWidth().lineBottom().padding(bottom = RaceDims.hairline).padding(vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RaceAlipayIcon(20.dp)
                            // Only the masked name and masked account are shown, joined by a
                            // middle dot into one bold label.
                            RaceLabel("${current.nameMasked} · ${current.accountMasked}", color = RaceColors.ink, style = RaceText.sans(15f, FontWeight.Bold))
                        }
                        // An account in use by a running paid activity can be replaced but not unbound.
                        if (current.inUse) {
                            RaceLabel("有收费活动正在使用这个账户，暂不能解绑。", Modifier.padding(top = 8.dp), color = RaceColors.mute, style = RaceText.sans(11.5f))
                        }
                        RaceButton("更换账户", StartEditingAction(vm), Modifier.padding(top = 16.dp), style = RaceButtonStyle.Ink)
                        if (!current.inUse) {
                            // The button shows its loading state from ui.unbinding while the
                            // unbind request runs.
                            RaceButton("解绑", { vm.unbind() }, Modifier.padding(top = 8.dp), style = RaceButtonStyle.Ghost, loading = ui.unbinding)
                        }
                    } else {
                        // First binding and replacement use the same form. Only the heading
                        // differs, depending on whether an account already exists.
                        RaceKick(if (current != null) "更换收款支付宝" else "绑定收款支付宝")
                        PayoutField("真实姓名", ui.name, SetNameAction(vm), KeyboardType.Text)
                        // Ascii rather than a number keyboard, so non-digit characters can still
                        // be typed.
                        PayoutField("身份证号", ui.idNo, SetIdNoAction(vm), KeyboardType.Ascii)
                        PayoutField("支付宝账号（手机号或邮箱）", ui.account, SetAccountAction(vm), KeyboardType.Email)
                        Row(Modifier.padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The check mark reflects ui.agreed, and tapping it calls toggleAgree
                            // on the VM. The local state does not hold it.
                            RaceCheck(ui.agreed) { vm.toggleAgree() }
                            RaceLabel("我已阅读并同意", Modifier.padding(start = 8.dp), color = RaceColors.ink, style = RaceText.sans(12.5f))
                            // Only the document title is clickable. It opens the sheet through the
                            // local flag instead of navigating away.
                            RaceLabel(
                                "《收款与分账服务说明》",
                                Modifier.clickable { showAgreement.value = true },
                                color = RaceColors.coral,
                                style = RaceText.sans(12.5f, FontWeight.Bold),
                            )
                        }
                        // The fee note is built by platformFeeFaq from the commission rate the VM
                        // loaded.
                        RaceLabel(platformFeeFaq(ui.commissionRatePct), Modifier.padding(top = 10.dp), color = RaceColors.mute, style = RaceText.sans(11.5f))
                    }
                    // Errors appear in both branches, between the content and the submit button.
                    ui.error?.let {
                        RaceLabel(it, Modifier.padding(top = 12.dp), color = RaceColors.danger, style = RaceText.sans(12f, FontWeight.Bold))
                    }
                    // Repeats the form branch's condition so the button sits after the error line.
                    if (current == null || ui.editing) {
                        RaceButton("提交", SubmitAction(vm), Modifier.padding(top = 20.dp), style = RaceButtonStyle.Ink, loading = ui.submitting)
                    }
                }
            }
        }
        // The sheet is placed inside RaceTheme but outside the page column, so it overlays the
        // whole page. Dismissing it clears the flag, and the content also receives the flag.
        if (showAgreement.value) {
            RaceSheet(onDismiss = { showAgreement.value = false }) {
                PayoutBindSheetContent(uiState, vm, showAgreement)
            }
        }
    }
}

/** 表单一行：上方小标题 + 下划线输入框。 */
@Composable
private fun PayoutField(label: String, value: String, onChange: (String) -> Unit, keyboard: KeyboardType) {
    // The label and the field are emitted as siblings into the caller's Column without a wrapper,
    // so the caller's layout positions them.
    RaceLabel(label, Modifier.padding(top = 16.dp), color = RaceColors.mute, style = RaceText.sans(12f))
    // Stateless: the value comes from ui and every edit goes to onChange, so the text changes only
    // after the VM writes it back. The underline is drawn at stroke width in ink, and the matching
    // bottom padding keeps the text off it.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().lineBottom(RaceDims.stroke, RaceColors.ink).padding(bottom = RaceDims.stroke).padding(vertical = 8.dp),
        textStyle = RaceText.sans(16f, FontWeight.Bold).copy(color = RaceColors.ink),
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        singleLine = true,
    )
}
