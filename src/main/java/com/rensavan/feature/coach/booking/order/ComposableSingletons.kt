package com.rensavan.feature.coach.booking.order

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rensavan.design.generated.SbSpacingGenerated

// Named without the `$` nesting so its JVM name can't clash with the compiler's own
// ComposableSingletons$MyCoachOrdersScreenKt.
internal object ComposableSingletonsMyCoachOrdersScreenKt {
    // Spacer item used in the MyCoachOrdersScreen list
    @JvmField
    val lambda1037081666: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // Shows a vertical gap of the lg spacing token. It reads no item data, so this one
            // shared lambda serves every use.
            Spacer(Modifier.height(SbSpacingGenerated.lg))
        }
}
