/*
 * Holds three fixed composable content blocks, each kept in its own property so the same lambda
 * instance can be passed wherever it is used. They draw a title text, a back-arrow icon and a
 * delete icon, and all take their colours from the shared SbColors palette.
 */
package com.rensavan.feature.coach.booking.schedule

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

internal object ComposableSingletonsCoachScheduleScreenKt {
    val lambda1112896631: @Composable () -> Unit = {
        Text(text = "\u7ba1\u7406\u6392\u671f", color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
    }
    val lambda1060735816: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "\u8fd4\u56de", tint = SbColors.Neutral.ink)
    }
    /**
     * Sized to 20 dp and tinted with the danger colour, unlike the back-arrow icon, which keeps
     * its default size and the ink tint.
     */
    val lambda1321695664: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = "\u5220\u9664\u65f6\u6bb5", modifier = Modifier.size(20.dp), tint = SbColors.Semantic.danger)
    }
}
