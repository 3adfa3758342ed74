/*
 * Supplies one fixed composable that stacks sample race widgets in a column: a row of date blocks
 * and price stamps, three RaceBigBib cards, then a RaceMineBar whose click does nothing. Only the
 * second bib sets pending to true and passes a stampLabel.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$RaceGalleryKt$lambda$1205506201$1` {
    internal val `lambda$1205506201`: @Composable ColumnScope.() -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // spacedBy(10.dp) adds 10dp only between neighbours, so these five items get four
            // gaps, 40dp in all.
            RaceDateBlock("18", "SAT")
            // The three date blocks cover plain, picked and sold states.
            RaceDateBlock("25", "SAT", picked = true)
            RaceDateBlock("09", "MON", sold = true)
            RacePriceStamp(3900)
            // Passing 0 beside 3900 renders both a zero and a non-zero amount.
            RacePriceStamp(0)
        }
        RaceBigBib(
            status = "PAID · 已报名", date = "10.18 SAT", number = "1018",
            name = "阿卓", place = "19:30 玄武门",
            bibNo = "ENTRY NO.1018", event = "NJ · XUANWU",
            pending = false
        )
        RaceBigBib(
            status = "PENDING · 待审核", date = "10.18 SAT",
            number = "—", name = "阿卓", place = "19:30 玄武门",
            bibNo = "ENTRY NO.----", event = "NJ · XUANWU",
            pending = true, stampLabel = "待审核"
        )
        RaceBigBib(
            status = "滨江大道骑行", date = "10.19 MON 18:55",
            number = "002", name = "阿卓",
            place = "START · 江苏省南京市浦口区泰山街道南京扬子江国际会议中心酒店(2号门)",
            bibNo = "已付 ¥30.00 · 支付宝", event = "嗒搭 RENSAVAN",
            pending = false
        )
        RaceMineBar(number = "1018", name = "你的号码布", raceName = "玄武湖环湖夜跑 10K · 10.18", onClick = {  })
    }
}
