/*
 * Renders one full-width, centered line of muted body text saying there are no income records, as
 * an item inside a lazy list scope.
 */
package com.rensavan.feature.profile.seller.earnings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

@Composable
fun LazyItemScope.EarningsEmptyItem() {
    // fillMaxWidth lets TextAlign.Center center the text across the row; without it the text box
    // wraps its content and sits at the start.
    Text(
        text = "暂无收入记录",
        modifier = Modifier
            .fillMaxWidth()
            .padding(SbSpacingGenerated.xl),
        style = SbTypeGenerated.bodyMd,
        color = SbColors.Neutral.ink3,
        textAlign = TextAlign.Center,
    )
}
