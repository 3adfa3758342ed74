package com.rensavan.feature.activity.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import kotlinx.coroutines.delay

@Composable
private fun ResumeCountdown(deadlineMs: Long) {
    // Re-reads the clock once a second so the mm:ss countdown keeps ticking
    val now by produceState(initialValue = epochMillis()) {
        // The loop stops when the composable leaves the composition, because produceState cancels
        // its coroutine.
        while (true) { delay(1000); value = epochMillis() }
    }
    // Clamped at zero so a passed deadline shows 00:00 instead of a negative time. Example:
    // 125,400 ms left gives 125 s, shown as 02:05.
    val remaining = ((deadlineMs - now) / 1000).coerceAtLeast(0)
    // padStart only pads, so 100 or more minutes prints in full, such as 100:00.
    RaceKick("剩 ${(remaining / 60).toString().padStart(2, '0')}:${(remaining % 60).toString().padStart(2, '0')} 保留名額", Modifier.padding(top = 2.dp),
        color = RaceColors.coral, tracked = 0.12f)
}

@Composable private fun CtaLeft(text: String, auxText: String?) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        RaceLabel(text, color = RaceColors.white, style = RaceText.heavy(15f))
        // A null auxText shows only the label.
        if (auxText != null) RaceKick(auxText, Modifier.padding(top = 2.dp), color = RaceColors.coral, tracked = 0.12f)
    }
}
