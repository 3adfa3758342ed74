package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.detail.RaceOfficialTag
import com.rensavan.feature.activity.list.kmLabel
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRouteThumb
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineEnd
import com.rensavan.feature.route.list.difficultyLabel

/**
 * Part of the activity compose screen: the route pick card. It shows the
 * chosen route's thumbnail, name and meta line, or a prompt to choose one.
 */
@Composable
internal fun RoutePickCard(
    form: ComposeForm,
    onClick: () -> Unit,
) {
    // The intrinsic minimum height lets the thumbnail's fillMaxHeight match the text column
    // instead of growing to the maximum height. Padding by the stroke width keeps content inside
    // the border, and because clickable comes after it, the border is outside the click area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(RaceColors.card)
            .border(RaceDims.stroke, RaceColors.ink)
            .padding(RaceDims.stroke)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.Top,
    ) {
        // The thumbnail is fixed at 118dp wide and at least 84dp tall, then stretches to the row
        // height. The end padding keeps it clear of the divider drawn by lineEnd.
        Box(
            modifier = Modifier
                .width(118.dp)
                .heightIn(min = 84.dp)
                .fillMaxHeight()
                .lineEnd(RaceDims.stroke, RaceColors.ink)
                .padding(end = RaceDims.stroke),
            contentAlignment = Alignment.TopStart,
        ) { RaceRouteThumb(path = form.routePath, modifier = Modifier.fillMaxSize()) }
        // SpaceBetween pins the action label to the bottom when the thumbnail makes the row taller
        // than the text.
        Column(
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            if (form.routeId != null) {
                // Name and meta are grouped so SpaceBetween keeps them together at the top.
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RaceLabel(form.routeName.orEmpty(), color = RaceColors.ink, style = RaceText.heavy(15f, lineHeight = 1.3f))
                        if (form.routeFeatured) RaceOfficialTag(Modifier.padding(start = 6.dp))
                    }
                    // Missing parts are dropped, so the separator appears only when both distance
                    // and difficulty are set. If both are null, the line is empty.
                    val meta = listOfNotNull(form.routeDistanceM?.kmLabel(), form.routeDifficulty?.difficultyLabel()).joinToString(" · ")
                    RaceLabel(meta, color = RaceColors.mute, style = RaceText.sans(11.5f))
                }
                RaceLabel("更换路线 →", color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
            } else {
                RaceLabel("还没选路线", color = RaceColors.ink, style = RaceText.heavy(15f))
                RaceLabel("选择路线 →", color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
            }
        }
    }
}
