/*
 * Renders the body of a cancel-signup confirmation inside a caller's ColumnScope: a title, a
 * warning that the freed place cannot be restored, and a row of two buttons. Both buttons set the
 * shared showCancelSignup flag to false, so the caller that owns that state stops showing this
 * content. Only the confirm button then calls model.cancelSignup().
 */
package com.rensavan.feature.activity.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

/**
 * Holding the view model and the visibility flag lets the owning screen call this object like a
 * composable function.
 */
internal class ActivityDetailCancelContent(
    private val model: ActivityDetailViewModel,
    private val showCancelSignup: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        RaceLabel(
            text = "取消报名？",
            color = RaceColors.ink,
            style = RaceText.heavy(22.0f, -0.01f),
        )
        RaceLabel(
            text = "取消后名额立刻释放，不能恢复。",
            modifier = Modifier.padding(top = 8.dp),
            color = RaceColors.body,
            style = RaceText.sans(13.5f, lh = 1.7f),
        )
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Weights 1.0 and 1.5 split the width left after the 8 dp gap, so this ghost button
            // gets two fifths and the confirm button three fifths.
            RaceButton(
                text = "再想想",
                onClick = { showCancelSignup.value = false },
                modifier = Modifier.weight(1.0f),
                style = RaceButtonStyle.Ghost,
            )
            RaceButton(
                text = "确认取消",
                onClick = {
                    showCancelSignup.value = false
                    model.cancelSignup()
                },
                modifier = Modifier.weight(1.5f),
                style = RaceButtonStyle.Ink,
            )
        }
    }
}
