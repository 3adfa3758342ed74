/*
 * Renders the basic-info block of the activity compose form inside a column: an inline title
 * field, four tappable rows for sport, start time, meeting place and capacity, and a closing
 * reminder note. Displayed values come from the passed ComposeForm and ActivityComposeUiState.
 * Title edits go straight to the view model through vm.update, while every row only calls a
 * caller-supplied callback, so picking and checking values happen outside this function.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceFormRow
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.profile.records.location.PickedLocation

/** 02 基本信息：标题、运动 / 时间 / 集合 / 名额行与提醒说明。 */
@Composable
internal fun ColumnScope.basicInfoFields(
    vm: ActivityComposeViewModel,
    form: ComposeForm,
    sport: SportType?,
    launchLocationPicker: (PickedLocation?) -> Unit,
    onSport: () -> Unit,
    onTime: () -> Unit,
    ui: ActivityComposeUiState,
    onCapacity: () -> Unit,
) {
    // The click lambdas below capture this snapshot. The title edit below drops any change longer
    // than 60 characters whole rather than trimming it, so a long paste leaves the old title.
    val f = form

    // 标题 · 22pt heavy（内联输入，最多 60 字）
    BasicTextField(
        value = f.title,
        onValueChange = { v -> if (v.length <= 60) vm.update { it.copy(title = v) } },
        modifier = Modifier
            .fillMaxWidth()
            .lineBottom(RaceDims.heavy, RaceColors.ink)
            .padding(bottom = RaceDims.heavy)
            .padding(top = 4.dp, bottom = 8.dp),
        textStyle = RaceText.heavy(22f, -0.02f).copy(color = RaceColors.ink),
        singleLine = true,
        decorationBox = { inner ->
            if (f.title.isEmpty()) {
                // Shown only while the snapshot title is empty; inner() still follows so the
                // field's cursor draws on top.
                RaceLabel("输入标题", fontSize = 22.sp, color = RaceColors.placeholder, fontWeight = FontWeight.Black)
            }
            inner()
        },
    )

    // 行（运动 / 时间 / 集合 / 名额）
    Column(modifier = Modifier.padding(top = 6.dp)) {
        // A null sport shows the prompt text instead of a label.
        RaceFormRow(
            key = "运动",
            value = sport?.label ?: "选择运动",
            onClick = onSport,
        )
        RaceFormRow(
            key = "时间",
            value = RaceDates.dateTimeCn(f.startAt),
            onClick = onTime,
        )
        val uiStateNow = ui
        // The warning sits under the time row whenever the UI state flags the draft time as
        // passed; it leaves the row's value unchanged.
        if (uiStateNow.draftTimeExpired) {
            RaceLabel(
                "草稿里的开始时间已过，请重新选择",
                modifier = Modifier.padding(top = 6.dp),
                color = RaceColors.danger,
                style = RaceText.sans(12f, FontWeight.Bold),
            )
        }
        // The picker gets a starting location only when both coordinates are set; a missing name
        // alongside coordinates becomes an empty string.
        RaceFormRow(
            key = "集合",
            value = f.meetLocation ?: "选择集合地点",
            onClick = {
                launchLocationPicker(
                    if (f.meetLat != null && f.meetLng != null)
                        PickedLocation(f.meetLocation ?: "", f.meetLat, f.meetLng)
                    else null,
                )
            },
        )
        // Blank or whitespace-only text counts as no limit, so the row reads "不限".
        val cap = f.capacityText.takeIf { it.isNotBlank() }
        // Locked with minCapacity 0 still shows "≥ 0"; unlocked with 3 shows "≥ 3"; unlocked with
        // 0 shows no hint.
        val extra = if (uiStateNow.locked || uiStateNow.minCapacity > 0) {
            "≥ ${uiStateNow.minCapacity}"
        } else null
        // For example, capacityText "12" displays as "12 人".
        RaceFormRow(
            key = "名额",
            value = if (cap != null) "$cap 人" else "不限",
            hint = extra,
            onClick = onCapacity,
        )
    }

    // 提示
    RaceLabel(
        "发布后，活动开始前 1 小时会通过系统通知提醒你。可在手机「设置 → 通知」中关闭「活动提醒」。",
        modifier = Modifier.padding(top = 8.dp),
        color = RaceColors.mute,
        style = RaceText.sans(11.5f),
    )
}
