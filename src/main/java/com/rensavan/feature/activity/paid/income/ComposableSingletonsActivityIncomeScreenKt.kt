package com.rensavan.feature.activity.paid.income

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("all")
internal object `ComposableSingletons$ActivityIncomeScreenKt` {
    /**
     * List item made of a 40dp spacer plus the navigation bar inset, so content above it clears
     * the system bar.
     */
    internal var `lambda$194923072` : @Composable() (LazyItemScope.() -> Unit) =
        @Composable { Spacer(Modifier.navigationBarsPadding().height(40.dp)) }

}
