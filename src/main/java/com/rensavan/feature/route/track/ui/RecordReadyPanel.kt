/*
 * Builds the two bottom panels of the track recorder screen as stateless Compose functions: a
 * ready sheet for picking a sport and starting, and a finished card that shows distance and
 * duration with a save action. All state arrives as parameters and every user action leaves
 * through a callback, so the caller owns the binding label, the selected sport, the permission
 * flags and the saving flag. The ready sheet draws one WarmOptionChip per sport type as its choice
 * chips.
 */
package com.rensavan.feature.route.track.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmGradientButton
import com.rensavan.feature.route.data.model.RouteSportType

/** 准备态 bottom sheet：绑定条 + 运动类型 chips + GO 开始；denied=true 时提示前往设置开启精确定位，hasPermission=false 时开始按钮置灰不可点。 */
@Composable
fun RecordReadyPanel(
    bindLabel: String?,
    onClearBind: () -> Unit,
    sport: RouteSportType,
    onSport: (RouteSportType) -> Unit,
    hasPermission: Boolean,
    denied: Boolean,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The order of modifiers matters here. Shadow comes before clip, so the rounded top corners do
    // not cut the shadow off. Background comes before navigationBarsPadding, so the white fills
    // behind the system bar while the content stays above it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(16.dp, RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp), spotColor = WarmColors.shadowSpot)
            .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp))
            .background(Color.White)
            .navigationBarsPadding()
            .padding(bottom = 20.dp),
    ) {
        // drag handle
        Box(Modifier.padding(top = 9.dp).align(Alignment.CenterHorizontally).width(38.dp).height(4.dp)
            .clip(RoundedCornerShape(2.dp)).background(SbColors.Neutral.ink.copy(alpha = 0.12f)))
        // The binding strip appears only when a label is given, and a null label hides it. Tapping
        // the close icon passes the clearing to onClearBind, and the icon's description names
        // switching to a personal workout.
        if (bindLabel != null) {
            Row(
                Modifier.padding(top = 12.dp, start = 18.dp, end = 18.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp)).background(SbColors.Sport.ball).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the label all the remaining width, so the close icon stays at
                // the end of the row however long the label is.
                Text("本次运动将归到：$bindLabel", Modifier.weight(1f), color = SbColors.Brand.secondarySoft, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Icon(Icons.Filled.Close, "改为个人运动", Modifier.size(16.dp).clickable(onClick = onClearBind), tint = SbColors.Brand.secondarySoft)
            }
        }
        Text("运动类型", Modifier.padding(start = 20.dp, top = 14.dp, bottom = 8.dp), color = SbColors.Neutral.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.Black)
        FlowRow(
            Modifier.padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // One chip is drawn for each enum entry, in declaration order. Selection is tested by
            // equality with sport, so exactly one chip is highlighted. Tapping any chip, including
            // the one already selected, reports it through onSport.
            RouteSportType.entries.forEach { t ->
                WarmOptionChip(t.label, selected = t == sport, onClick = { onSport(t) })
            }
        }
        // denied and hasPermission are separate flags. denied only adds this hint, while the start
        // button's state depends only on hasPermission, so the hint and a disabled button can
        // appear independently.
        if (denied) Text(
            "需要定位权限（含精确位置）才能记录运动轨迹，请前往设置开启。",
            Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp),
            color = SbColors.Semantic.danger,
            fontSize = 11.5.sp,
        )
        Column(
            Modifier.fillMaxWidth().padding(top = 18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When hasPermission is false, the button fades to 0.45 alpha, loses its shadow and
            // has clickable disabled, so onStart cannot fire. Alpha is applied first, so it fades
            // the shadow, the gradient and the label together.
            Box(
                Modifier.size(84.dp).alpha(if (hasPermission) 1f else 0.45f)
                    .shadow(if (hasPermission) 12.dp else 0.dp, CircleShape, spotColor = WarmColors.primary.copy(alpha = 0.6f))
                    .clip(CircleShape).background(WarmColors.gradient).clickable(enabled = hasPermission, onClick = onStart),
                contentAlignment = Alignment.Center,
            ) { Text("GO", color = Color.White, style = RaceText.bebas(30f, letterEm = 0.04f)) }
            Text("锁屏也会继续记录", color = SbColors.Neutral.ink3, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** 运动类型选项药丸。 */
@Composable
fun WarmOptionChip(label: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // The chip is clipped before its background, and the border uses the same 50 percent rounded
    // shape, which gives a pill. Padding comes after clickable, so the whole padded area is the
    // touch target. A selected chip gets a tinted fill and a thicker 1.5 dp border. maxLines = 1
    // keeps each chip on a single line inside the FlowRow.
    Text(
        text = label,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) WarmColors.tint else Color.White)
            .border(if (selected) 1.5.dp else 1.dp, if (selected) WarmColors.primary.copy(alpha = 0.45f) else SbColors.Neutral.ink.copy(alpha = 0.07f), RoundedCornerShape(50))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 6.dp),
        color = if (selected) Color(0xFFE5631E) else SbColors.Neutral.ink2,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

/** 完成态底栏：ok=true 正在保存记录、false 显示去保存按钮。 */
@Composable
fun RecordFinishedPanel(distance: String, time: String, ok: Boolean, onSave: () -> Unit, modifier: Modifier = Modifier) {
    // Unlike the ready sheet, the side padding, navigationBarsPadding and bottom gap come before
    // the shadow and background. The card therefore floats above the navigation bar with a margin
    // on each side instead of reaching the screen edges.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .navigationBarsPadding().padding(bottom = 24.dp) // 抬离导航条
            .shadow(8.dp, RoundedCornerShape(22.dp), spotColor = WarmColors.shadowSpot)
            .clip(RoundedCornerShape(22.dp)).background(Color.White)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("运动已结束", color = SbColors.Neutral.ink, style = RaceText.heavy(18f))
        Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) {
            // Distance and time arrive as strings already formatted by the caller. This panel only
            // lays them out side by side, each with its label underneath.
            Column { RecordNumber(distance, 28f); RecordLabel("公里") }
            Column { RecordNumber(time, 28f); RecordLabel("时长") }
        }
        // While ok is true, a spinner in a 52 dp box replaces the save button, so onSave cannot be
        // triggered again from this panel during saving.
        if (ok) {
            // 正在保存运动记录：加载指示替代按钮
            Box(Modifier.fillMaxWidth().height(52.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(24.dp), color = WarmColors.primary, strokeWidth = 2.5.dp)
            }
        } else {
            WarmGradientButton(text = "去保存", onClick = onSave, modifier = Modifier.fillMaxWidth())
        }
    }
}
