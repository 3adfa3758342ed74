/*
 * Renders the payout agreement text inside a sheet column and lets the user close it or accept it.
 * The sheet reads the agreed flag from ui, updates it through vm, and hides itself by writing
 * false to showAgreement. The header's close action and the confirm button both hide the sheet,
 * but only the button can record agreement.
 */
package com.rensavan.feature.activity.paid.payout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText

/** 给发布者看的「收款与分账服务说明」：平台怎么收、钱怎么分账到自己支付宝、退款规则、责任边界。 */
@Composable
internal fun ColumnScope.PayoutBindSheetContent(
    ui: State<PayoutBindUi>,
    vm: PayoutBindViewModel,
    showAgreement: MutableState<Boolean>,
) {
    // The close callback only hides the sheet and leaves the agreed flag untouched, so dismissing
    // the sheet is not treated as consent.
    RaceSheetHeader("收款与分账服务说明", { showAgreement.value = false })
    // 多行协议正文：按段落换行
    val ptxt = RaceText.sans(13.5f, lh = 1.7f)
    // The whole body is one concatenated string; a new clause needs its own segment ending in
    // "\n", except the last segment.
    RaceLabel(
        "1. 适用范围：本说明适用于你在嗒搭发布收费组队活动、向报名者收取报名费的情形。\n" +
        "2. 开通收款：报名费通过支付宝「互联网平台直付通」收取。你需要以本人身份开通收款：我们会把你填写的真实姓名、身份证号和本人实名的支付宝账号提交给支付宝审核，审核通过后你需要在支付宝内确认签约。嗒搭不保存你的身份证号。\n" +
        "3. 资金暂存：报名者付款后，钱由支付宝暂存在你的待结算账户，嗒搭不经手、不挪用。\n" +
        "4. 结算到账：活动结束满 24 小时且没有未完成的退款时，系统确认结算，报名费进入你本人的支付宝账户。首次开通收款后 90 天内，支付宝可能按其规则次日到账。\n" +
        "5. 平台服务费：按你发布活动时页面显示的比例，在结算时从报名费中扣除；比例为 0 时不收取。\n" +
        "6. 退款：结算前的退款（报名者取消、你审核拒绝或取消活动）按活动发布时的退款规则从待结算资金原路退回报名者，你取消活动时全额退回。结算后发生的退款由支付宝从你的账户余额扣回，余额不足会导致退款失败，请保持余额充足。\n" +
        "7. 你的责任：如实描述活动并按约组织；活动本身产生的纠纷由你与报名者协商解决，嗒搭可提供订单记录协助处理。\n" +
        "8. 关闭收款：可联系客服关闭；有未结算或未退完的订单时，处理完后再关闭。",
        color = RaceColors.body, style = ptxt,
    )
    // toggleAgree is called only while agreed is false, so pressing the button when already agreed
    // just closes the sheet and never clears the agreement.
    RaceButton("我已阅读并同意", { if (!ui.value.agreed) vm.toggleAgree(); showAgreement.value = false },
        modifier = Modifier.padding(top = 16.dp))
}
