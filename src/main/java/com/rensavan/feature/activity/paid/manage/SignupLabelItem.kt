/*
 * Renders one lazy-list label row, padded to the page margins with a small top gap, in bold
 * 12-size sans text and the danger colour.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun LazyItemScope.SignupLabelItem(label: String) {
    val modifier = Modifier.padding(start = RaceDims.page, top = 12.dp, end = RaceDims.page)
    val style = RaceText.sans(12f, FontWeight.Bold)

    // The style is passed as a named argument after the positional colour.
    RaceLabel(label, modifier, RaceColors.danger, style = style)
}
