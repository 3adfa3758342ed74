package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.detail.RaceDetailContent
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.raceLineBox
import com.rensavan.feature.common.nav.PlatformBackHandler

// This part of the screen file gathers a capacity text input and a preview overlay that
// shows a race detail with a back handler.

@Composable
private fun CapacityInput(
    value: String,
    onValueChange: (String) -> Unit,
) {
    // The line is drawn before both paddings, so it sits on the row's outer bottom edge, Heavy
    // plus 6dp below the text.
    Row(
        Modifier
            .fillMaxWidth()
            .lineBottom(RaceDims.Heavy, RaceColors.Ink)
            .padding(bottom = RaceDims.Heavy)
            .padding(top = 14.dp, bottom = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both children align by baseline, so the digits and the label share one text baseline.
        // The number keyboard is only a hint; every edit reaches onValueChange unchanged.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .alignByBaseline()
                .raceLineBox(RaceText.bebas(72f, 0.85f)),
            textStyle = RaceText.bebas(72f, 0.85f).copy(color = RaceColors.Ink),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        RaceLabel(
            "人",
            modifier = Modifier.alignByBaseline(),
            color = RaceColors.Ink,
            style = RaceText.sans(14f, FontWeight.Bold),
        )
    }
}

@Composable
private fun ComposePreviewOverlay(form: ComposeForm, onBack: () -> Unit) {
    // Hardware back and the detail's own back both call the same onBack.
    PlatformBackHandler(enabled = true, onBack = onBack)
    // Keyed on form, so the model and its epochMillis timestamp are rebuilt only when the form
    // changes, not on every recomposition.
    val model = remember(form) { previewModel(form, epochMillis()) }
    Box(Modifier.fillMaxSize().background(RaceColors.Paper), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The preview passes no join action.
            RaceDetailContent(model = model, onBack = onBack, onJoin = null)
            Spacer(Modifier.height(60.dp))
        }
    }
}
