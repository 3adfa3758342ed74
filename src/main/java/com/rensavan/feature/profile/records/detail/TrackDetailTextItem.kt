/*
 * Draws one record paragraph as 14 sp text with 24 sp line height and a 2 dp horizontal inset,
 * inside a lazy list item.
 */
package com.rensavan.feature.profile.records.detail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors

/** Текстовый абзац записи. */
internal class TrackDetailTextItem(private val text: String) {

    @Composable
    fun LazyItemScope.Content() {
        // A line height of 24 sp against a 14 sp font gives wrapped lines extra room.
        Text(
            text = text,
            color = SbColors.Neutral.ink,
            fontSize = 14.sp,
            lineHeight = 24.sp,
            modifier = Modifier.padding(horizontal = 2.dp),
        )
    }
}
