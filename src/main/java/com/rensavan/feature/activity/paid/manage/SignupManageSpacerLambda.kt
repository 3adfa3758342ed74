package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// 底部安全区留白。
internal val signupManageBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(
        modifier = Modifier.navigationBarsPadding().height(40.dp)
    )
}
