/*
 * Draws one record caption as bold 12.5 sp text in the ink2 neutral color inside a lazy list item.
 */
package com.rensavan.feature.profile.records.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors

/**
 * Жирная строка-подпись записи.
 */
internal class TrackDetailLineItem(private val line: String) {

    /**
     * Callable only with a LazyItemScope receiver, that is, from inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Text(
            text = line,
            color = SbColors.Neutral.ink2,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
