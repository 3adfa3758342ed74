/*
 * Shows a centred error block inside a lazy list item: a message asking the user to check the
 * network and retry, and a primary button that calls the view model's retry. The message and
 * button are stacked with medium spacing inside extra-large padding. Because the function extends
 * LazyItemScope, it can only be called from a lazy list item's content.
 */
package com.rensavan.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

@Composable
internal fun LazyItemScope.SearchScreenItemContent(
    vm: SearchViewModel,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(SbSpacingGenerated.xxl),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "搜索失败，请检查网络后重试",
            style = SbTypeGenerated.bodyMd,
            color = SbColors.Neutral.ink3,
            textAlign = TextAlign.Center,
        )
        // The bound reference vm::retry is remembered by vm. The button gets the same callback on
        // every recomposition until the view model instance changes.
        SbButton(
            text = "重试",
            onClick =
                remember(vm) {
                    vm::retry
                },
            variant = SbButtonVariant.Primary,
        )
    }
}
